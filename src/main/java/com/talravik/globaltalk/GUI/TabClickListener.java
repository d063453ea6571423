/*
 * Shows the start help through TabWidget.showStartHelp whenever the attached view is clicked.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
	final TabWidget tabWidget;
	
	TabClickListener(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
		
	@Override
	public final void onClick(View v) {
        tabWidget.showStartHelp();
	}
}
