/*
 * Dials the number at the picked index of the array given at construction, then dismisses the list
 * dialog; the array order must match the dialog's item order.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class TabListItemClickListener implements DialogInterface.OnClickListener {
	final TabWidget tabWidget;
	private final String[] numbers;
	
	TabListItemClickListener(TabWidget tabwidget, String[] strings)
	{this.tabWidget = tabwidget;this.numbers=strings;}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        tabWidget.dialNumber(numbers[which]);
    	dialog.dismiss();
	}	

}
