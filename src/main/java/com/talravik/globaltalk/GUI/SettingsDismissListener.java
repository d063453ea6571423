package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class SettingsDismissListener implements DialogInterface.OnClickListener {
   /**
    * Constructs a new dialog dismiss listener.
    */
   SettingsDismissListener(final Settings parent) {
      settings = parent;
   }

   public @Override void onClick(final DialogInterface dialog, final int whichButton) {
      // Only closes the dialog; the settings are left unchanged.
      dialog.cancel();
   }
   
   /**
    * The parent Settings.
    */
   final Settings settings;
}
