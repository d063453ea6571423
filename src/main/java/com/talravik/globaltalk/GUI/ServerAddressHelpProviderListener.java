package com.talravik.globaltalk.GUI;

import android.view.View;

final class ServerAddressHelpProviderListener implements View.OnClickListener {
	/**
	 * Constructs a new service provider helppage listener.
	 */
	ServerAddressHelpProviderListener(Settings parent) {
		settings = parent;
	}

	/**
	 * Invoked when the link is pressed.
	 */
	@Override
	 public final void onClick(final View view) {
    	AppCore.getInstance().log(5, "EVENT, settings ServerAddressHelp voipprovider");
		 // Opens the fixed service provider page through the static Settings.activity, so that
		 // activity must already be set.
		 AppCore.getInstance().openUrl(Settings.activity, "http://www.softphone-vendor.example/ServiceProviders.aspx");    	
    }
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
