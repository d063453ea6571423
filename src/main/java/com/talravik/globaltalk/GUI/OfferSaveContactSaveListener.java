/*
 * Save button of the offer-to-save-contact dialog, holding the number captured when the dialog was
 * built.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

final class OfferSaveContactSaveListener implements View.OnClickListener {
	final TabWidget tabWidget;
	private final CheckBox checkBox;
	private final String number;
	private final AlertDialog dialog;
	
	OfferSaveContactSaveListener(TabWidget tabwidget, CheckBox checkbox, String string, AlertDialog alertdialog) 
	{ 
		this.tabWidget = tabwidget;this.checkBox = checkbox;this.number = string;this.dialog = alertdialog; 
	}
	
	@Override
	public final void onClick(View view) {
		// The setting is written first, so a ticked checkbox takes effect even if saveToContacts
		// throws.
		if (checkBox.isChecked()) AppCore.getInstance().setSetting("savetocontacts", "0");			//kikapcsolja
		// Hands the stored number to TabWidget to save, then closes the dialog.
		tabWidget.saveToContacts(number);
		dialog.cancel();
		AppCore.getInstance().log(5,"EVENT, tabs OfferSaveContact save onclick");
	}
}
