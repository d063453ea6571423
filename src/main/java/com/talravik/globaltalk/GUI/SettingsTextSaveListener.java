/*
 * Saves the text typed into a settings edit dialog. Which keys it writes depends on
 * SipConfig.useUpperServer, SipConfig.serverMode and SipConfig.restrictServer. It reads the edit
 * state held in the parent Settings and clears it on the paths that store the value. When the
 * method gets to the end, it refreshes the row given by requestCode.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.util.List;

final class SettingsTextSaveListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new save text information listener.
	 */
	SettingsTextSaveListener(final Settings parent, final EditText input, final int requestCode) {
		settings = parent;
		this.input = input;
		this.requestCode = requestCode;
	}

	public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 22 ok");
		// The text is trimmed, so "  Host.Net " is handled as "Host.Net".
		String textvalue = input.getText().toString().trim();  
    	if (textvalue != null) { 
			settings.editValue = textvalue;
			// With an upper server, the text goes to "upperserver", and also to
			// "serveraddress_user" when serverMode is above 0. The method then returns before
			// refreshRow.
			if (SipConfig.useUpperServer){
      		   AppCore.getInstance().setSetting("upperserver", settings.editValue);    
				 if (SipConfig.serverMode>0)  {
					 AppCore.getInstance().setSetting("serveraddress_user", settings.editValue);    
				 }			           		
	    	   settings.editKey = ""; settings.editValue = ""; settings.editLabel = ""; settings.editHint = ""; settings.editExtra = ""; settings.editType = "";
	    	   return;
			} else {
			   if (SipConfig.serverMode>0) {
   		   // With restrictServer set, a value with a dot after its first character shows a warning
   		   // and returns at once, leaving the edit fields set and the row unrefreshed.
   		   if (SipConfig.restrictServer && settings.editValue.indexOf(".")>0) {
   			   AppCore.getInstance().showAlert(Settings.activity, settings.getResources().getString(R.string.warning), settings.getResources().getString(R.string.warning_msg_2), true);
   			   return;
   		   } else {
   			   // Every value on this path is lower-cased before it is tested or stored, e.g.
   			   // "Host.Net" becomes "host.net".
   			   settings.editValue = settings.editValue.toLowerCase();
   			   // Only a value with a dot after its first character, or exactly "mizu", is copied
   			   // into element 0 of the serveraddress_orig entry.
   			   if (settings.editValue.indexOf(".")>0 || settings.editValue.toLowerCase().equals("mizu")) {
	    			List<String> entry = AppCore.settingsMap.get("serveraddress_orig");
	    			entry.set(0, settings.editValue);
	    			// entry.set changes the serveraddress_orig list in place; this put under
	    			// editKey is replaced by the buildEntry put after the branches.
	    			AppCore.settingsMap.put(settings.editKey, entry);
   			   }
   		   }
				} else {
    			// With serverMode 0 or below, the value always goes into element 0 of
    			// serveraddress_orig, with no dot test and no lower-casing.
    			List<String> entry = AppCore.settingsMap.get("serveraddress_orig");
    			entry.set(0, settings.editValue);
    			AppCore.settingsMap.put(settings.editKey, entry);
				}			   
         // Every path that gets here stores the value under editKey, including a lower-cased value
         // that failed the dot and "mizu" test.
         AppCore.settingsMap.put(settings.editKey, Settings.buildEntry(settings.editValue, settings.editLabel, settings.editType, settings.editHint, settings.editExtra));
    	   settings.editKey = ""; settings.editValue = ""; settings.editLabel = ""; settings.editHint = ""; settings.editExtra = ""; settings.editType = "";
			}
      }
      // Reached by every path except the two early returns.
      settings.refreshRow(requestCode);
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
	
	/** The input edittext */
	private final EditText input;
	
	/** The request code */
	private final int requestCode;
}
