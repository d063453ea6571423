/*
 * Cancel choice of the settings exit prompt: logs the event and cancels the dialog, leaving the
 * settings screen open and no flags changed.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsExitCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;
	
	SettingsExitCancelListener(Settings settings) { this.settings = settings; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppCore.getInstance().log(5,"EVENT, settings OnExitAlert cancel");

		dialog.cancel();					    			
	}
}
