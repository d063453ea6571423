package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class SoftInputFocusListener
    implements android.view.View.OnFocusChangeListener
{

    SoftInputFocusListener(Phone phone, AlertDialog alertdialog)
    {
        super();
        this.phone = phone;
        dialog = alertdialog;
    }

    public final void onFocusChange(View view, boolean flag)
    {
        // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens once the field gains
        // focus.
        if(flag)
            dialog.getWindow().setSoftInputMode(5);
    }

    private final AlertDialog dialog;
    final Phone phone;
}
