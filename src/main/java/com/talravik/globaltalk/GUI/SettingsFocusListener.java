/*
 * Forces the given dialog's soft keyboard to always visible when the watched view gains focus
 * while the setting being edited has a null or empty current value; losing focus, or a non-empty
 * value, changes nothing.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SettingsFocusListener implements View.OnFocusChangeListener {
	final Settings settings;
	private final AlertDialog dialog;

	SettingsFocusListener(Settings settings, AlertDialog alertdialog) {
		this.settings = settings; this.dialog = alertdialog;
	}

	@Override
	public final void onFocusChange(View v,boolean hasFocus)
	{
	    if(hasFocus && (settings.currentValue==null || settings.currentValue.length()<=0))  // if hasFocus and empty
	    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
