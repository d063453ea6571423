/*
 * Save-and-call button of the call access dialog: a non-empty phone.callAccess is first stored
 * under the call_access setting and then dialled as a native call, while a null or empty value
 * only shows the err_msg_22 toast and neither saves nor dials.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class CallAccessSaveListener
    implements android.content.DialogInterface.OnClickListener
{

    CallAccessSaveListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        AppCore.getInstance().log(5, "EVENT, phone CallAccessNumber saveandcall onclick");
		if( phone.callAccess!= null && phone.callAccess.length() > 0)
		{
			AppCore.getInstance().setSetting("call_access", phone.callAccess);
			phone.initiateNativeCall(phone.callAccess);
		} else
		{
			phone.showToast(phone.getResources().getString(R.string.err_msg_22));
		}
    }

    final Phone phone;
}
