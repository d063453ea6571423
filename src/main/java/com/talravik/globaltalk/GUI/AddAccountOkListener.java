/*
 * Handles OK in the add-account dialog: it checks the typed name, puts a new account entry at the
 * front of AppCore.accounts, and builds its settings from defaults or from the current ones. It
 * then saves them to a file named by timestamp and name, reloads settings and refreshes the list.
 * All of this works on the shared static AppCore.settingsMap, so the order of clearing,
 * defaulting, restoring and saving matters.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class AddAccountOkListener implements DialogInterface.OnClickListener
{
	final  Accounts accounts;
	private final  EditText input;
		private final  CheckBox checkBox;

		AddAccountOkListener( Accounts accounts, EditText input, CheckBox checkBox)
	{
		   this.accounts = accounts;
		   this.input = input;
		   this.checkBox = checkBox;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    	AppCore.getInstance().log(5,"EVENT, " +"accounts"+ " AddAccount ok onclick");

    		String name = input.getText().toString().trim();
            if(name!=null && name.length()>0)
            {
            	 // Names of 1 to 3 characters are rejected here, with the minimum of 4 appended to
            	 // the message; the pattern below alone would accept 2 or 3.
            	 if(name.length()<4)
            	 {
            		 accounts.showToast(accounts.getResources().getString(R.string.err_msg_9) +" "+Integer.toString(4)) ;
            		 return;
            	 }
            	 // Only ASCII letters, digits, underscore and hyphen, at most 120 characters:
            	 // "my-acc_1" passes, "my acc" fails.
            	 if(!name.matches("^[A-Za-z0-9_-]{2,120}$"))
            	 {
            		 accounts.showToast(accounts.getResources().getString(R.string.err_msg_10)) ;
            		 return;
            	 }
            	 
            	List<String> account = new ArrayList<String>();
    			// One timestamp goes into both the settings and the call-log file names, so the
    			// two names share it.
    			String ts = Long.toString(SipConfig.now());

				{
					// Entry layout: index 0 is the name, 1 a "true"/"false" flag, 2 the settings
					// file name, 3 the call-log file name.
					account.add(0,name);
					account.add(1,"true");
					account.add(2,"softphonesettings_"+ts+"_"+name);
					account.add(3,"softphonecalllog_"+ts+"_"+name);
					// When SipConfig.brand equals 39, the entry carries three more empty fields at indexes 4
					// to 6.
					if(SipConfig.brand==39)
					{
						account.add(4,"");
						account.add(5,"");
						account.add(6,"");
					}
			     
			       AppCore.accounts.add(0,account);
				}
				
				if (!checkBox.isChecked()) //start from default settings, keeping a few values
				{
				  // These five values are read before the map is replaced, so they survive the
				  // reset to defaults.
				  String auliansw = AppCore.getInstance().getSetting("auliansw");
				  String auliansw2 = AppCore.getInstance().getSetting("auliansw2"); 
				  String allcallcount = AppCore.getInstance().getSetting("allcallcount"); 
				  String currtunneledcall = AppCore.getInstance().getSetting("currtunneledcall");
				  String app_name = AppCore.getInstance().getSetting("app_name");
				  
				  AppCore.settingsMap.clear(); AppCore.settingsMap=null; AppCore.settingsMap = new HashMap<String, List<String>>();				
				  Settings.setDefaults(Accounts.instance);				  
					
				  AppCore.getInstance().setSetting("auliansw", auliansw);
				  AppCore.getInstance().setSetting("auliansw2", auliansw2);
				  AppCore.getInstance().setSetting("allcallcount",allcallcount);
				  AppCore.getInstance().setSetting("currtunneledcall",currtunneledcall);
				  AppCore.getInstance().setSetting("app_name",app_name);
				}
				else
				{
					// Keeps the current settings but blanks the login and server fields, so the
					// new account does not carry over the previous ones.
					AppCore.getInstance().setSetting("sipusername", "");
					AppCore.getInstance().setSetting("username", "");
					AppCore.getInstance().setSetting("password","");
					AppCore.getInstance().setSetting("serveraddress_user", "");
					AppCore.getInstance().setSetting("serveraddress_orig", "");
					AppCore.getInstance().setSetting("proxyaddress", "");
				}
			  		  
			   AppCore.getInstance().setSetting("sipusername", name);
			   AppCore.getInstance().setSetting("username", name);
			   if(AppCore.fileExists(AppCore.getInstance().getSettingsFile())) AppCore.getInstance().deleteFile(AppCore.getInstance().getSettingsFile());
				  
			   AppCore.saveSettings(AppCore.settingsMap, "softphonesettings_"+ts+"_"+name);
			   AppCore.getInstance().log("EVENT, Accounts Settings saved to file",5);
  		     		
			   if(AppCore.accounts!=null && AppCore.accounts.size()>1) AppCore.accounts.get(0).set(1, "false");
				
               // Replaces the in-memory map with what is read from getSettingsFile(), then
               // refreshes the list, passing 0.
               AppCore.settingsMap = AppCore.loadSettings(AppCore.getInstance().getSettingsFile());
          	   accounts.refreshList(0);
            }
            else
            {
       		   accounts.showToast(accounts.getResources().getString(R.string.err_msg_4)) ;
            }         
	  }

}
