/*
 * OK button of the phone-to-phone dialog: both numbers are trimmed and each needs at least two
 * characters, then callee and destination go as the third and fourth sendRequest arguments to
 * CallInfo.phone2PhoneUrl, tagged "Phone".
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class Phone2PhoneOkListener
    implements android.content.DialogInterface.OnClickListener
{

    Phone2PhoneOkListener(Phone phone, EditText edittext, EditText edittext1)
    {
        super();
        this.phone = phone;
        input1 = edittext;
        input2 = edittext1;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
		AppCore.getInstance().log(5, "EVENT, phone Phone2Phone ok onclick");
		String callee = input1.getText().toString().trim();
		String destination = input2.getText().toString().trim();
		// The callee is checked first, so when both fields are short only err_msg_18 shows; e.g.
		// "1" and "22" gives err_msg_18, while "12" and "3" gives err_msg_19.
		if( callee!= null && callee.length() >= 2)
		{
			if( destination!= null && destination.length() >= 2)
			{
				AppCore.getInstance().sendRequest(CallInfo.phone2PhoneUrl, "", callee, destination, "", "Phone");
			} else
			{
				phone.showToast(phone.getResources().getString(R.string.err_msg_19));
			}
		} else
		{
			phone.showToast(phone.getResources().getString(R.string.err_msg_18));
		}
    }

    private final EditText input1;
    private final EditText input2;
    final Phone phone;
}
