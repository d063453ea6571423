/*
 * Dialog button handler that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class TabDismissListener implements DialogInterface.OnClickListener {
	final TabWidget tabWidget;
	
	TabDismissListener(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();	
	}
}
