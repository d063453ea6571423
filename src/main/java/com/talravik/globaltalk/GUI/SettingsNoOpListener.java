package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

/**
 * Button listener with no action; the dialog's own button handling closes it.
 */
final class SettingsNoOpListener implements DialogInterface.OnClickListener {
	final Settings settings;
	
	SettingsNoOpListener(Settings settings) { this.settings = settings; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		; // do nothing
	}
}
