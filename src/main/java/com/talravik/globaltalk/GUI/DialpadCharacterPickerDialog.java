/*
 * A character picker whose taps go to Phone.putNumber instead of editing a text. Each character of
 * s is offered as a button, and the dialog closes after any tap.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.text.method.CharacterPickerDialog;
import android.view.View;
import android.widget.Button;

final class DialpadCharacterPickerDialog extends CharacterPickerDialog
{

    /**
     * No Editable is given and insert is false, so the base class is never asked to write text
     * itself; onClick below does that work instead.
     */
    DialpadCharacterPickerDialog(Phone phone, Context context, View view, String s)
    {
        super(context, view, null, s, false);
        this.phone = phone;
    }

    /**
     * Only button labels of one or two characters reach putNumber; the dialog closes whatever was
     * tapped.
     */
    public final void onClick(View view)
    {
        AppCore.getInstance().log(5, "EVENT, phone StartDialpadPage voicemail onclick");
        String s = ((Button)view).getText().toString();
        if(s != null && s.length() > 0 && s.length() <= 2)
            phone.putNumber(s);
        dismiss();
    }

    final Phone phone;
}
