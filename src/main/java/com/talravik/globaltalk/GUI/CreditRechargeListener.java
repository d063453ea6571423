/*
 * OK button of the credit recharge dialog: the trimmed input text goes as the third sendRequest
 * argument to CallInfo.rechargeUrl, tagged "Phone", and empty input shows the err_msg_17 toast
 * instead.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class CreditRechargeListener
    implements android.content.DialogInterface.OnClickListener
{

    CreditRechargeListener(Phone phone, EditText edittext)
    {
        super();
        this.phone = phone;
        input = edittext;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
        AppCore.getInstance().log(5, "EVENT, phone CreditRecharge ok onclick");

		// Trimming makes an entry of only spaces count as empty, so it is rejected.
		String value = input.getText().toString().trim();
		if( value!= null && value.length() > 0)
		{
			AppCore.getInstance().sendRequest(CallInfo.rechargeUrl, "", value, "", "", "Phone");
		} else
		{
			phone.showToast(phone.getResources().getString(R.string.err_msg_17));
		}
    }

    private final EditText input;
    final Phone phone;
}
