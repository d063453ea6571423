/*
 * Handles the chat choice in a dialog that offers chat or SMS for a call log number: it sets the
 * details screen's mode to "chat", opens that number and closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

//######################################################################
//### ChooseChatClickListener and ChooseSmsClickListener
//######################################################################

final class ChooseChatClickListener implements
        android.view.View.OnClickListener {

    private final String selectedNumber;

    private final AlertDialog alert;

    final CallLogDetails details;

    ChooseChatClickListener(CallLogDetails details,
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
                "EVENT, calloglist ChooseChatOrSms chat onclick");
        // The mode is stored on the shared details object before openWith runs, and the number is
        // the only argument passed to it.
        details.mode = "chat";
        details.openWith(selectedNumber);
        alert.cancel();
    }

}
