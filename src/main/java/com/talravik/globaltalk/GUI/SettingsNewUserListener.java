package com.talravik.globaltalk.GUI;

import android.view.View;

final class SettingsNewUserListener implements View.OnClickListener {
	/**
	 * Constructs a new user button listener.
	 */
	SettingsNewUserListener(final Settings parent) {
		settings = parent;
	}

	/**
	 * Invoked when the button is pressed.
	 */
	public @Override void onClick(final View v) {
		AppCore.getInstance().log(5, "EVENT, settings StartSetting newuser onclick");
      // Same account creation as the create-account link on the server address help.
      settings.createAccount();
		
	}

	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
