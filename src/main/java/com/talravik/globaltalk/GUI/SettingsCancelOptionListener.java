/*
 * Dialog button handler that cancels the dialog it is called for and logs a cancel event; the
 * parent Settings is kept but not used by the click.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsCancelOptionListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new cancel option listener.
	 */
	SettingsCancelOptionListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 14 cancel");
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
