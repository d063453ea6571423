/*
 * Handles the save button of the settings close prompt. It logs the event and asks the parent
 * Settings to save; the dialog and the button index are ignored.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsCloseSaveListener implements DialogInterface.OnClickListener {
   /**
    * Constructs a new save on close listener.
    */
   SettingsCloseSaveListener(final Settings parent) {
      settings = parent;
   }

   public @Override void onClick(final DialogInterface dialog, final int whichButton) {
		AppCore.getInstance().log(5, "EVENT, settings OnSettingsCloseAlert save");

   	settings.saveSettings();
		
   }
   
   /**
    * The parent Settings.
    */
   final Settings settings;
}
