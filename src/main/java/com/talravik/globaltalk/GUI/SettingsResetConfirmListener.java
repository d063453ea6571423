/*
 * Resets the settings after the user confirms, while keeping ten account and identity values. It
 * reads those values through AppCore and deletes the settings file. It replaces the shared
 * settings map with an empty one, drops one account flagged "true" and reloads through
 * Settings.loadSettings. Finally it writes the ten values back and shows a confirmation message.
 * The reads must come first, because the map they come from is discarded before the reload.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

final class SettingsResetConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new reset confirmation listener.
	 */
	SettingsResetConfirmListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 13 ok");
		// These ten keys are captured into locals before anything is cleared, so they survive the
		// reset.
		String reg_username = AppCore.getInstance().getSetting("username");
		String reg_password = AppCore.getInstance().getSetting("password");
		String reg_server_set = AppCore.getInstance().getSetting("serveraddress_orig");
		String reg_upperserver_set = AppCore.getInstance().getSetting("serveraddress_user");
		String proxy_address_set = AppCore.getInstance().getSetting("proxyaddress");
		String sip_username_set = AppCore.getInstance().getSetting("sipusername");
		String displayname_set = AppCore.getInstance().getSetting("displayname");
		String email_set = AppCore.getInstance().getSetting("email");
		String voicemail_set = AppCore.getInstance().getSetting("voicemail");
		String callforwardonbusy_set = AppCore.getInstance().getSetting("callforwardonbusy");
		
		
		// The file is deleted only if it exists.
		if (AppCore.fileExists(AppCore.getInstance().getSettingsFile()))
			AppCore.getInstance().deleteFile(AppCore.getInstance().getSettingsFile());

		// Code that still holds a reference to the old map keeps its old entries; only
		// AppCore.settingsMap points to the new empty map.
		AppCore.settingsMap=null;
		AppCore.settingsMap=new HashMap<String, List<String>>();  
		// Only the first account whose element at index 1 equals "true" is removed; the break
		// stops the loop right after remove, before shifted indices are visited.
		for(int i=0; i<AppCore.accounts.size(); i++)
		   if(AppCore.accounts.get(i).get(1).equals("true"))
		   {
			   AppCore.accounts.remove(i);
			   break;
		   }

		Settings.loadSettings(Settings.activity);

		// The saved values are written only after loadSettings has run, so they are set on the
		// reloaded settings.
		AppCore.getInstance().setSetting("username", reg_username);
		AppCore.getInstance().setSetting("password", reg_password);
		AppCore.getInstance().setSetting("serveraddress_orig", reg_server_set);
		AppCore.getInstance().setSetting("serveraddress_user", reg_upperserver_set);
		AppCore.getInstance().setSetting("proxyaddress", proxy_address_set);
		AppCore.getInstance().setSetting("sipusername", sip_username_set);
		AppCore.getInstance().setSetting("displayname", displayname_set);
		AppCore.getInstance().setSetting("email", email_set);
		AppCore.getInstance().setSetting("voicemail", voicemail_set);
		AppCore.getInstance().setSetting("callforwardonbusy", callforwardonbusy_set);
		// The message is shown after every value has been restored.
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
