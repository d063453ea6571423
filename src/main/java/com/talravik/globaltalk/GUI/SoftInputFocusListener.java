/*
 * Keeps the dialog's soft keyboard showing: on gaining focus the watched field switches the dialog
 * window to the always-visible input mode, while losing focus leaves that mode as it is.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener
    implements android.view.View.OnFocusChangeListener
{

    SoftInputFocusListener(Phone phone, AlertDialog alertdialog)
    {
        super();
        this.phone = phone;
        dialog = alertdialog;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        // The keyboard opens once the field gains focus.
        if(hasFocus)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private final AlertDialog dialog;
    final Phone phone;
}
