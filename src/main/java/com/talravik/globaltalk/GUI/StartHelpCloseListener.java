/*
 * Close button of the start help dialog: cancels the dialog, then logs the close event at level 5.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class StartHelpCloseListener implements DialogInterface.OnClickListener {
	final TabWidget tabWidget;
	
	StartHelpCloseListener(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
		
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		AppCore.getInstance().log(5,"EVENT, tabs StartARTCLHelp close onClick");
	}
	
}
