/*
 * Closes the offer-to-save-contact dialog the same way its cancel button does, writing "0" to
 * "savetocontacts" when the checkbox is ticked, then sets PhoneService.offerSavePending to true
 * and resets offerSaveNumber.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.widget.CheckBox;

final class OfferSaveContactRunnable implements Runnable {
	final TabWidget tabWidget;
	private final CheckBox checkBox;
	private final AlertDialog dialog;
	
	OfferSaveContactRunnable(TabWidget tabwidget, CheckBox checkbox, AlertDialog alertdialog) 
	{ 
		tabWidget = tabwidget;checkBox = checkbox;dialog = alertdialog; 
	}

	@Override
	public final void run() {
		if (checkBox.isChecked()) AppCore.getInstance().setSetting("savetocontacts", "0");			//kikapcsolja
		dialog.cancel();
		PhoneService.offerSavePending=true;
		PhoneService.offerSaveNumber="";
	}

}
