/*
 * OK button of the single-value settings editor: stores the trimmed text either as a separate
 * setting or as a rebuilt entry in AppCore.settingsMap, depending on brand and key, then refreshes
 * the edited row.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipConfig;

final class SettingsItemOkListener implements DialogInterface.OnClickListener {
	final Settings settings;
	private final EditText editText;
	private final int position;
	
	SettingsItemOkListener(Settings settings,EditText edittext,int position)
	{
		this.settings = settings;
	     this.editText = edittext;this.position = position;
	}
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		AppCore.getInstance().log(5,"EVENT, settings onListItemClick 1 ok");
		
		String procstr=null;
		procstr=editText.getText().toString();
		// Surrounding spaces never reach storage; an all-space entry is stored as an empty string.
		procstr=procstr.trim();
		if (procstr!=null)
		{
			// For brand 32, username and password are stored under their own setting keys and
			// are not written to settingsMap.
			if (SipConfig.brand == 32 && (settings.currentKey.equals("sipusername")||settings.currentKey.equals("password")))
			{
				if (settings.currentKey.equals("sipusername"))
					AppCore.getInstance().setSetting("sipusername_talktalknow",procstr);
				if (settings.currentKey.equals("password"))
					AppCore.getInstance().setSetting("password_talktalknow",procstr);
			}
			else
			{			
				// Entering "30" for a timeout key stores "30000".
				if (settings.currentKey.equals("ringtimeout")||settings.currentKey.equals("calltimeout"))
					procstr+="000";	  // sec to msec
				
				settings.currentValue=procstr;

				// A new SIP user name is also copied to the plain "username" setting besides its
				// settingsMap entry.
				if (settings.currentKey.equals("sipusername"))
					AppCore.getInstance().setSetting("username", settings.currentValue);
				if (settings.currentKey.equals("extraoption"))
					Settings.applyExtraOption(settings.currentValue);

				AppCore.settingsMap.put(settings.currentKey,Settings.buildEntry(settings.currentValue,settings.currentLabel,settings.currentType,settings.currentHint,settings.currentExtra));
				// Only this branch resets the current* fields; the brand-32 branch leaves them
				// set.
				settings.currentKey="";settings.currentValue="";settings.currentLabel="";settings.currentHint="";settings.currentExtra="";settings.currentType="";
			}
		}
		// Runs on both branches, so the row is redrawn even when only a separate brand-32 setting
		// changed.
		settings.refreshRow(position);	
	}
}
