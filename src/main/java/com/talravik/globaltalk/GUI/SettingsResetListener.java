package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

/**
 * Resets the settings, keeping only the username, password, server addresses and SIP user. The
 * audio and codec keys are set to fixed values.
 */
final class SettingsResetListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new reset listener.
	 */
	SettingsResetListener(final Settings parent) {
		settings = parent;
	}

	public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		// Read before the file is deleted and the map rebuilt.
		String reg_username = AppContext.getInstance().getSetting("username");
		String reg_password = AppContext.getInstance().getSetting("password");
		String reg_server_set = AppContext.getInstance().getSetting("serveraddress_orig");
		String reg_upperserver_set = AppContext.getInstance().getSetting("serveraddress_user");
		String sip_username_set = AppContext.getInstance().getSetting("sipusername");
		
		if (AppContext.fileExists(AppContext.getInstance().getSettingsFile()))
			AppContext.deleteFile(AppContext.getInstance().getSettingsFile());

		AppContext.settingsMap=null;
		AppContext.settingsMap=new HashMap<String, List<String>>();  
		// Removes only the first entry marked "true"; the break stops the loop after the index
		// shift.
		for(int i=0; i<AppContext.entryList.size(); i++)
		   if(AppContext.entryList.get(i).get(1).equals("true"))
		   {
			   AppContext.entryList.remove(i);
			   break;
		   }
		
		Settings.loadSettings(Settings.activity);

		AppContext.getInstance().setSetting("username", reg_username);
		AppContext.getInstance().setSetting("password", reg_password);
		AppContext.getInstance().setSetting("serveraddress_orig", reg_server_set);
		AppContext.getInstance().setSetting("serveraddress_user", reg_upperserver_set);
		AppContext.getInstance().setSetting("sipusername", sip_username_set);
		// Applied after loadSettings, so these fixed values replace whatever the reload put in
		// these keys.
		AppContext.getInstance().setSetting("agc_orig", "0");
		AppContext.getInstance().setSetting("aec_orig", "0");
		AppContext.getInstance().setSetting("denoise_orig", "0");
		AppContext.getInstance().setSetting("plc_orig", "0");
		AppContext.getInstance().setSetting("codec", "1");
		AppContext.getInstance().setSetting("cfgcpuspeed", "2");
		AppContext.getInstance().setSetting("cfgnetworkspeed", "3");
		AppContext.getInstance().setSetting("codecframecount", "0");
		settings.showMessage(settings.getResources().getString(R.string.reset_settings_msg2));
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
