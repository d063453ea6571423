package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates an account from the typed name, puts it first in AppCore.accounts and gives it its own
 * settings file.
 */
final class AddAccountOkListener implements DialogInterface.OnClickListener
{
	final  Accounts accounts;
	private final  EditText input;
		private final  CheckBox checkBox;

		AddAccountOkListener( Accounts listener, EditText input, CheckBox checkBox)
	{
		   this.accounts = listener;
		   this.input = input;
		   this.checkBox = checkBox;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    	AppCore.getInstance().log(5,"EVENT, " +"accounts"+ " AddAccount ok onclick");

    		String r = input.getText().toString().trim();
            if(r!=null && r.length()>0)
            {
            	 // Names need 4 to 120 letters, digits, "_" or "-". For example, "ab" fails the
            	 // length check and "a.b1" fails the pattern.
            	 if(r.length()<4)
            	 {
            		 accounts.showToast(accounts.getResources().getString(R.string.err_msg_9) +" "+Integer.toString(4)) ;
            		 return;
            	 }
            	 if(!r.matches("^[A-Za-z0-9_-]{2,120}$"))
            	 {
            		 accounts.showToast(accounts.getResources().getString(R.string.err_msg_10)) ;
            		 return;
            	 }
            	 
            	List<String> account = new ArrayList<String>();
    			// One timestamp names both files, for example softphonesettings_<ts>_bob and
    			// softphonecalllog_<ts>_bob.
    			String ts = Long.toString(y.o());

				{
					account.add(0,r);
					account.add(1,"true");
					account.add(2,"softphonesettings_"+ts+"_"+r);
					account.add(3,"softphonecalllog_"+ts+"_"+r);
					// When y.rK equals 39, the entry carries three more empty fields at indexes 4
					// to 6.
					if(y.rK==39)
					{
						account.add(4,"");
						account.add(5,"");
						account.add(6,"");
					}
			     
			       AppCore.accounts.add(0,account);
				}
				
				if (!checkBox.isChecked()) //start from default settings, keeping a few values
				{
				  // These are read before the map is cleared, because rebuilding the defaults
				  // would lose them.
				  String auliansw = AppCore.getInstance().getParameter("auliansw");
				  String auliansw2 = AppCore.getInstance().getParameter("auliansw2"); 
				  String allcallcount = AppCore.getInstance().getParameter("allcallcount"); 
				  String currtunneledcall = AppCore.getInstance().getParameter("currtunneledcall");
				  String app_name = AppCore.getInstance().getParameter("app_name");
				  
				  AppCore.settings.clear(); AppCore.settings=null; AppCore.settings = new HashMap<String, Object>();				
				  Settings.setDefaults(Accounts.instance);				  
					
				  AppCore.getInstance().setParameter("auliansw", auliansw);
				  AppCore.getInstance().setParameter("auliansw2", auliansw2);
				  AppCore.getInstance().setParameter("allcallcount",allcallcount);
				  AppCore.getInstance().setParameter("currtunneledcall",currtunneledcall);
				  AppCore.getInstance().setParameter("app_name",app_name);
				}
				else
				{
					// A checked box keeps the current settings but blanks the previous login and
					// server values.
					AppCore.getInstance().setParameter("sipusername", "");
					AppCore.getInstance().setParameter("username", "");
					AppCore.getInstance().setParameter("password","");
					AppCore.getInstance().setParameter("serveraddress_user", "");
					AppCore.getInstance().setParameter("serveraddress_orig", "");
					AppCore.getInstance().setParameter("proxyaddress", "");
				}
			  		  
			   AppCore.getInstance().setParameter("sipusername", r);
			   AppCore.getInstance().setParameter("username", r);
			   // An existing active settings file is reset before the new account's file is
			   // written.
			   if(AppCore.hasSettingsFile(AppCore.getInstance().getSettingsFile())) AppCore.resetSettingsFile(AppCore.getInstance().getSettingsFile());
				  
			   AppCore.saveSettings(AppCore.settings, "softphonesettings_"+ts+"_"+r);
			   AppCore.getInstance().logMessage("EVENT, Accounts Settings saved to file",5);
  		     		
			   // Index 1 of the new entry becomes "false" when other accounts exist, so it stays
			   // "true" only for a sole account.
			   if(AppCore.accounts!=null && AppCore.accounts.size()>1) AppCore.accounts.get(0).set(1, "false");
				
               // Settings are reloaded from the current settings file after the save, then the
               // list is refreshed.
               AppCore.settings = AppCore.loadSettings(AppCore.getInstance().getSettingsFile());
          	   accounts.refreshList(0);
            }
            else
            {
       		   accounts.showToast(accounts.getResources().getString(R.string.err_msg_4)) ;
            }         
	  }

}
