/*
 * Exit choice of the settings exit prompt: sets the screen's exitRequested flag and
 * PhoneService.exitApp, both before finish is called, then finishes the activity.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsExitListener implements DialogInterface.OnClickListener {
	final Settings settings;
	
	SettingsExitListener(Settings settings) { this.settings = settings; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppCore.getInstance().log(5,"EVENT, settings OnExitAlert exit");
		
		settings.exitRequested=true;
		PhoneService.exitApp=true;
		    			
		settings.finish();
	}
}
