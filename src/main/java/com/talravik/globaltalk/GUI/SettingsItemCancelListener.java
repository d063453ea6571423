/*
 * Cancel button of the single-value settings editor; it logs the event and always cancels the
 * dialog.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsItemCancelListener implements DialogInterface.OnClickListener {
	final Settings settings;
		
	SettingsItemCancelListener(Settings settings) { this.settings = settings; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppCore.getInstance().log(5,"EVENT, settings onListItemClick 1 cancel");

		// Only the two timeout keys are touched: "000" is appended to the current value, so "45"
		// becomes "45000", the entry is rebuilt into AppCore.settingsMap and every current* field
		// is reset; other keys keep their current* fields.
		if (settings.currentKey.equals("ringtimeout")||settings.currentKey.equals("calltimeout"))
		{
			settings.currentValue+="000";	  
			AppCore.settingsMap.put(settings.currentKey,Settings.buildEntry(settings.currentValue,settings.currentLabel,settings.currentType,settings.currentHint,settings.currentExtra));
			settings.currentKey="";settings.currentValue="";settings.currentLabel="";settings.currentHint="";settings.currentExtra="";settings.currentType="";
		}
		
		dialog.cancel();	
		
	}
}
