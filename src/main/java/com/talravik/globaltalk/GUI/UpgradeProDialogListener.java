/*
 * Handles the upgrade button of a PIN dialog. An empty PIN shows an error message and leaves the
 * dialog open. Otherwise the PIN is stored in SipConfig.upgradePin, the settings are saved and the
 * dialog is cancelled.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.lanmelio.mizudroid.sipstack.SipConfig;

final class UpgradeProDialogListener implements View.OnClickListener {

	/**
	 * Constructs a new pro version upgrade listener.
	 */
	UpgradeProDialogListener(Settings parent, EditText input, AlertDialog alert) {
		settings = parent;
       this.input = input;
       this.dialog = alert;
	}

	/**
	 * Invoked when the upgrade button is pressed.
	 */
    @Override
    public final void onClick(final View view) {
    	AppCore.getInstance().log(5, "EVENT, settings UpgradeToProVersion upgrade");
		  String pin = input.getText().toString().trim();
    	
    	// A PIN made only of spaces trims to empty and gets the same error as no input.
    	if (pin == null || pin.length() <= 0) {
 	  		settings.showMessage(""+settings.getResources().getString(R.string.err_msg_20));
    	} else {
    		// upgradePin is assigned before saveSettings runs, and the dialog is closed only after
    		// that call returns.
    		SipConfig.upgradePin = pin; 
    		settings.saveSettings();
    		dialog.cancel();
    	}
		  
		
    }

    /**
	 * The parent Settings.
	 */
	final Settings settings;

   private final EditText input;
   private final AlertDialog dialog;
}
