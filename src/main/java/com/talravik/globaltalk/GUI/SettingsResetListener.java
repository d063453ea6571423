/*
 * Resets the settings while keeping five account values, then forces eight audio and codec keys to
 * fixed values. The flow matches a confirmed reset. It reads the kept values, deletes the settings
 * file and replaces the shared map with an empty one. It then removes one account flagged "true",
 * reloads through Settings.loadSettings and writes values back before showing a message.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

final class SettingsResetListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new reset listener.
	 */
	SettingsResetListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		// Only these five keys are captured; every other setting comes from the reload.
		String reg_username = AppCore.getInstance().getSetting("username");
		String reg_password = AppCore.getInstance().getSetting("password");
		String reg_server_set = AppCore.getInstance().getSetting("serveraddress_orig");
		String reg_upperserver_set = AppCore.getInstance().getSetting("serveraddress_user");
		String sip_username_set = AppCore.getInstance().getSetting("sipusername");
		
		if (AppCore.fileExists(AppCore.getInstance().getSettingsFile()))
			AppCore.getInstance().deleteFile(AppCore.getInstance().getSettingsFile());

		AppCore.settingsMap=null;
		AppCore.settingsMap=new HashMap<String, List<String>>();  
		// The loop removes at most one account: the first whose element 1 equals "true"; break
		// ends it before any shifted index is read.
		for(int i=0; i<AppCore.accounts.size(); i++)
		   if(AppCore.accounts.get(i).get(1).equals("true"))
		   {
			   AppCore.accounts.remove(i);
			   break;
		   }
		
		Settings.loadSettings(Settings.activity);

		AppCore.getInstance().setSetting("username", reg_username);
		AppCore.getInstance().setSetting("password", reg_password);
		AppCore.getInstance().setSetting("serveraddress_orig", reg_server_set);
		AppCore.getInstance().setSetting("serveraddress_user", reg_upperserver_set);
		AppCore.getInstance().setSetting("sipusername", sip_username_set);
		// These eight keys are set after the reload, so they override whatever loadSettings
		// produced, e.g. codec always ends as "1" and codecframecount as "0".
		AppCore.getInstance().setSetting("agc_orig", "0");
		AppCore.getInstance().setSetting("aec_orig", "0");
		AppCore.getInstance().setSetting("denoise_orig", "0");
		AppCore.getInstance().setSetting("plc_orig", "0");
		AppCore.getInstance().setSetting("codec", "1");
		AppCore.getInstance().setSetting("cfgcpuspeed", "2");
		AppCore.getInstance().setSetting("cfgnetworkspeed", "3");
		AppCore.getInstance().setSetting("codecframecount", "0");
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
