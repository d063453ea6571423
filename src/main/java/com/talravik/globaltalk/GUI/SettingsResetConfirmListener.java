package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Confirms a settings reset. It deletes the settings file and rebuilds the settings, but keeps the
 * account, server, proxy, SIP user, display name, email, voicemail and busy-forward values.
 */
final class SettingsResetConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new reset confirmation listener.
	 */
	SettingsResetConfirmListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		AppContext.getInstance().log(5, "EVENT, settings onListItemClick 13 ok");
		// Read before the file is deleted, because the reset wipes them.
		String reg_username = AppContext.getInstance().getSetting("username");
		String reg_password = AppContext.getInstance().getSetting("password");
		String reg_server_set = AppContext.getInstance().getSetting("serveraddress_orig");
		String reg_upperserver_set = AppContext.getInstance().getSetting("serveraddress_user");
		String proxy_address_set = AppContext.getInstance().getSetting("proxyaddress");
		String sip_username_set = AppContext.getInstance().getSetting("sipusername");
		String displayname_set = AppContext.getInstance().getSetting("displayname");
		String email_set = AppContext.getInstance().getSetting("email");
		String voicemail_set = AppContext.getInstance().getSetting("voicemail");
		String callforwardonbusy_set = AppContext.getInstance().getSetting("callforwardonbusy");
		
		
		if (AppContext.fileExists(AppContext.getInstance().getSettingsFile()))
			AppContext.deleteFile(AppContext.getInstance().getSettingsFile());

		AppContext.settingsMap=null;
		// A fresh map replaces the old one; anything still holding the old map keeps the old
		// entries.
		AppContext.settingsMap=new HashMap<String, List<String>>();  
		// Removes only the first entry whose second element is "true"; the break also stops the
		// loop after the removal shifts the indexes.
		for(int i=0; i<AppContext.entryList.size(); i++)
		   if(AppContext.entryList.get(i).get(1).equals("true"))
		   {
			   AppContext.entryList.remove(i);
			   break;
		   }

		Settings.loadSettings(Settings.activity);

		// Written back after loadSettings, so the kept values end up in the rebuilt settings.
		AppContext.getInstance().setSetting("username", reg_username);
		AppContext.getInstance().setSetting("password", reg_password);
		AppContext.getInstance().setSetting("serveraddress_orig", reg_server_set);
		AppContext.getInstance().setSetting("serveraddress_user", reg_upperserver_set);
		AppContext.getInstance().setSetting("proxyaddress", proxy_address_set);
		AppContext.getInstance().setSetting("sipusername", sip_username_set);
		AppContext.getInstance().setSetting("displayname", displayname_set);
		AppContext.getInstance().setSetting("email", email_set);
		AppContext.getInstance().setSetting("voicemail", voicemail_set);
		AppContext.getInstance().setSetting("callforwardonbusy", callforwardonbusy_set);
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
