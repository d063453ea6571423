package com.talravik.globaltalk.GUI;

import android.view.View;

final class SettingsDiscardClickListener implements View.OnClickListener {
	/**
	 * Constructs a new discard button listener.
	 */
	SettingsDiscardClickListener(final Settings parent) {
		settings = parent;
	}

	/**
	 * Invoked when the button is pressed.
	 */
	public @Override void onClick(final View v) {
		AppCore.getInstance().log(5, "EVENT, settings StartSetting discard onclick");
		// openedFrom must not be null. When opened from the menu, changes are undone and flagged
		// as discarded; otherwise the setup is marked cancelled.
		if (settings.openedFrom.equals("frommenu")) {
		   settings.discardChanges();
		   PhoneService.settingsDiscarded = true;
		   settings.finish(); 
		} else {
			PhoneService.setupCancelled=true;
			settings.finish(); 
		}
	}

	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
