/*
 * Cancel button of the voicemail number dialog: it closes the dialog and logs the event, leaving
 * the stored voicemail setting as it was.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class VoicemailCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    VoicemailCancelListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        AppCore.getInstance().log(5, "EVENT, phone SetVoceMailNumber cancel onclick");
    }

    final Phone phone;
}
