/*
 * Cancel button of the offer-to-save-contact dialog: if the checkbox is ticked it writes "0" to
 * the "savetocontacts" setting before closing the dialog, so the choice is kept even though no
 * contact is saved.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class OfferSaveContactCancelListener implements View.OnClickListener {
	final TabWidget tabWidget;
	private final CheckBox checkBox;
	private final AlertDialog dialog;
	
	OfferSaveContactCancelListener(TabWidget tabwidget, CheckBox checkbox, AlertDialog alertdialog) 
	{ 
		tabWidget = tabwidget;checkBox = checkbox;dialog = alertdialog; 
	}

	@Override
	public final void onClick(View view) {
		if (checkBox.isChecked()) AppCore.getInstance().setSetting("savetocontacts", "0");			//kikapcsolja
		dialog.cancel();
		AppCore.getInstance().log(5,"EVENT, tabs OfferSaveContact cancel onclick");
	
		
	}

}
