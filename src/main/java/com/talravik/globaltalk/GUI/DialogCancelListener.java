/*
 * Cancels the AlertDialog given to the constructor when the attached view is clicked; the parent
 * Settings is stored but never read by the click.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class DialogCancelListener implements View.OnClickListener {

   DialogCancelListener(final Settings parent, AlertDialog alert) {
   	settings = parent;
      this.dialog = alert;
   }

   public @Override void onClick(final View view) {
      dialog.cancel();
   }
   
   /**
    * The parent Settings.
    */
   final Settings settings;

	/** The alert */
   private final AlertDialog dialog;
}
