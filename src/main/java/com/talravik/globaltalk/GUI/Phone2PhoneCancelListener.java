/*
 * Cancel button of the phone-to-phone dialog: it closes the dialog and logs the event, sending no
 * request.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class Phone2PhoneCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    Phone2PhoneCancelListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, phone Phone2Phone cancel onclick");
    }

    final Phone phone;
}
