package com.talravik.globaltalk.GUI;

import android.view.View;

final class ServerAddressCreateAccountListener implements View.OnClickListener {
	/**
	 * Constructs a new server address createaccount listener.
	 */
	ServerAddressCreateAccountListener(Settings parent) {
		settings = parent;
	}

	/**
	 * Invoked when the link is pressed.
	 */
    @Override
    public final void onClick(final View view) {
    	AppCore.getInstance().log(5, "EVENT, settings ServerAddressHelp createaccount");
      // Same action as the new user button, logged under a different event text.
      settings.createAccount();
    }
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
}
