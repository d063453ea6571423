package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SettingsFocusSoftInputListener implements View.OnFocusChangeListener {

	/**
	 * Constructs a new soft input focus listener.
	 * 
	 * @param alert the alert that should have its soft input adjusted
	 */
	SettingsFocusSoftInputListener(final Settings parent, final AlertDialog alert) {
		settings = parent;
		this.alert = alert;
	}

	/**
	 * On focus change sets the soft input mode for the alert.
	 */
	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		// Forces the keyboard open only when the field gains focus with no current editValue; null
		// and empty are treated alike.
		if (hasFocus && (settings.editValue == null ||settings.editValue.length() <= 0)) {
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * The parent Settings.
	 */
	final Settings settings;
	
	/** The alert */
	private final AlertDialog alert;
}
