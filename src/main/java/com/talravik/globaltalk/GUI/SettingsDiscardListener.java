/*
 * Discard choice of the settings close prompt: sets PhoneService.settingsDiscarded, releases the
 * screen's resources, then sets settingsSaved as well and finishes the activity, in that order.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsDiscardListener implements DialogInterface.OnClickListener {
	final Settings settings;
	
	SettingsDiscardListener(Settings settings) { this.settings = settings; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppCore.getInstance().log(5,"EVENT, settings OnSettingsCloseAlert discard");

		PhoneService.settingsDiscarded = true;
		settings.releaseResources();
		PhoneService.settingsSaved = true;
		settings.finish();
	}
}
