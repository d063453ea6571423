package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsCancelDialogListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new cancel dialog box listener.
	 */
	SettingsCancelDialogListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int which) {
		// cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 13 cancel");
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
