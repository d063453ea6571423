package com.talravik.globaltalk.GUI;

import android.view.View;

final class SettingsHelpListener implements View.OnClickListener {
	/**
	 * Constructs a new help button listener.
	 */
	SettingsHelpListener(final Settings parent) {
		settings = parent;
	}

	/**
	 * Invoked when the button is pressed.
	 */
	public @Override void onClick(final View v) {
		// Logs the click, then hands over to Settings.showHelp.
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 23 help");
		settings.showHelp();
	}

	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
