/*
 * Saves the settings screen off the UI thread: onPreExecute swaps an existing progress dialog for
 * one showing saving or authentication text, doInBackground stops the SIP engine and applies the
 * SIP settings (validating first for brand 25), and onPostExecute either shows the returned error
 * or finishes the activity. The settings field must be set before execute and is nulled at the end
 * of onPostExecute. Each method tracks a state number that is logged with any caught error to show
 * which step failed.
 */
package com.talravik.globaltalk.GUI;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipEngine;

final class SettingsSaveTask extends AsyncTask {
	Settings settings = null;
	
    /**
     * A returned string containing "error" in any case is a failure for onPostExecute; every other
     * path, including a caught exception, returns "" and is treated as success.
     */
    private String saveInBackground() {
    	int state = 0;
    	try
    	{
    		SipEngine.stop();
    		state=1;
    		
    		// Brand 25 validates first; any message without "error" (any case) counts as
    		// success. Other brands apply without validation.
    		if (SipConfig.brand==25)
    		{
    			state=2;
    			String errmsg=settings.validateSettings();
    			state=3;
    			if (errmsg==null || errmsg.length()<=0 || errmsg.toLowerCase().indexOf("error")<0)
    			{
    				state=5;
    				Settings.applySipSettings();
    			}
    			else return errmsg;
    		}
    		else
    		{
	    		state=7;
	    		Settings.applySipSettings();
	    		state=8;
	    		if (PhoneService.registered) PhoneService.reconnectPending=false;
	    		state=9;
	    		// For brand 25 these two steps run in onPostExecute instead, after validation
	    		// passed.
	    		settings.sipUsername=AppCore.settingsMap.get("sipusername").get(0);    		
    		}
    	}
		catch(Throwable err)
		{
			AppCore.getInstance().log(2,"settings OnSaveSettingsClicked doInBackground (" + Integer.toString(state) + ")", err);
		}
		return "";
    }
    
    @Override
    protected Object doInBackground (Object ...params) {
    	return saveInBackground();
    } 
    
	@Override
    protected void onPostExecute (Object result) {
		String errmsg=(String)result;
		int state=0;
		try
		{
			state=10; settings.releaseResources(); 
			state=11; PhoneService.settingsSaved = true;
			if (errmsg!=null && errmsg.length()>0 && errmsg.toLowerCase().indexOf("error")>=0)
			{
				settings.saving=false;
				state=2; if (Settings.instance!=null && Settings.instance.progressDialog!=null) Settings.instance.progressDialog.dismiss();
				// Shows the text after the first comma, so "Error, bad password" shows "bad
				// password"; with no comma indexOf gives -1 and the whole message is shown.
				state=3; settings.showSaveError(errmsg.substring(errmsg.indexOf(",")+1).trim());
			}
			else
			{
				state=5;
				if (SipConfig.brand == 25)
				{
					state=6;
					if (PhoneService.registered) PhoneService.reconnectPending=false;
					state=7;
					settings.sipUsername=AppCore.settingsMap.get("sipusername").get(0);		    		
				}
				state=8;
	    		settings.exitRequested=true;
	    		state=9;
				settings.finish();

				AppCore.getInstance().log(4,"EVENT, settings SaveTask finishing activity");

				state=10;
                // For brand 25 releaseResources runs a second time, after the call at state 10.
                if (SipConfig.brand == 25) settings.releaseResources();
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2,"settings OnSaveSettingsClicked onPostExecute (" + Integer.toString(state) + ")", e);
		}
		settings=null;
    }
    
    @Override
    protected void onPreExecute () {
    	int state=0;
    	try
    	{
			TextView title = (TextView)Settings.instance.findViewById(R.id.settings_title);
			
			// The progress dialog is replaced only when one already exists; otherwise nothing
			// changes.
			if (Settings.instance!=null && Settings.instance.progressDialog!=null)
			{
				Settings.instance.progressDialog.dismiss();
				
				state=1;
				// Brand 25 shows the auth progress text; other brands show the saving text.
				if (SipConfig.brand == 25)
				{
					state=2;
					title.setText(settings.getResources().getString(R.string.kc_auth_progress));
					Settings.instance.progressDialog = ProgressDialog.show(settings, "", settings.getResources().getString(R.string.kc_auth_progress));
				}
				else
				{
					state=3;
					title.setText(settings.getResources().getString(R.string.saving));
					Settings.instance.progressDialog = ProgressDialog.show(settings, "", settings.getResources().getString(R.string.saving));	
				}
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2,"settings OnSaveSettingsClicked onPreExecute (" + Integer.toString(state) + ")", e);
		}
    }
}
