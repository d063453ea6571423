package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing; the AlertDialog button closes the dialog by itself.
 */
final class SettingsNoopDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new noop dialog box listener.
	 */
	SettingsNoopDialogListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int which) {
	}

	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
