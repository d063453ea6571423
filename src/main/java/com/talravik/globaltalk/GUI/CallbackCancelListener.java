/*
 * Cancel button of the callback dialog: it closes the dialog and logs the event, sending no
 * request and changing no setting.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class CallbackCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    CallbackCancelListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, phone Callback cancel onclick");
    }

    final Phone phone;
}
