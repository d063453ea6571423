/*
 * OK button of the voicemail number dialog: the trimmed input is stored as the voicemail setting,
 * while an empty or all-space entry shows err_msg_21 and stores nothing.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class VoicemailSaveListener
    implements android.content.DialogInterface.OnClickListener
{

    VoicemailSaveListener(Phone phone, EditText edittext)
    {
        super();
        this.phone = phone;
        input = edittext;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        AppCore.getInstance().log(5, "EVENT, phone SetVoceMailNumber ok onclick");
        String vmNr = input.getText().toString().trim();
        // Trimming comes first, so for example " 123 " is saved as "123".
        if(vmNr != null && vmNr.length() > 0)
        {
            AppCore.getInstance().setSetting("voicemail", vmNr);
        } else
        {
            phone.showToast(phone.getResources().getString(R.string.err_msg_21));
        }
    }

    private final EditText input;
    final Phone phone;
}
