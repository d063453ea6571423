/*
 * Handles the call-or-callback choice for one number: item 0 starts a call activity with the
 * stored video flag, item 1 starts the callback flow with Phone.instance, and any other index does
 * nothing.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class PhoneChoiceDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    PhoneChoiceDialogListener(Phone phone, String s, boolean flag)
    {
        super();
        this.phone = phone;
        number = s;
        video = flag;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(i == 0)
            phone.startCallActivity(number, video);
        else
        if(i == 1)
            phone.handleCallback(number, Phone.instance);
    }

    private final String number;
    private final boolean video;
    final Phone phone;
}
