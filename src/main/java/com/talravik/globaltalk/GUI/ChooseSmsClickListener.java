/*
 * Handles the SMS choice in the same chat-or-SMS dialog: it sets the details screen's mode to
 * "sms", opens the stored number and closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ChooseSmsClickListener implements
        android.view.View.OnClickListener {

    private final String selectedNumber;

    private final AlertDialog alert;

    final CallLogDetails details;

    ChooseSmsClickListener(CallLogDetails details,
            String s, AlertDialog dialog)

    {
        super();
        this.details = details;
        selectedNumber = s;
        alert = dialog;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, calloglist ChooseChatOrSms sms onclick");
        details.mode = "sms";
        details.openWith(selectedNumber);
        // The dialog is cancelled only after openWith returns, so it stays open if openWith
        // throws.
        alert.cancel();
    }
}
