/*
 * Cancel button of the call access number dialog: it closes the dialog and logs the event, leaving
 * the stored call_access setting as it was.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class CallAccessCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    CallAccessCancelListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, phone CallAccessNumber cancel onclick");
    }

    final Phone phone;
}
