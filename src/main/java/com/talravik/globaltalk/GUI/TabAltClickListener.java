/*
 * Opens the start help by calling TabWidget.showStartHelp whenever the attached view is clicked;
 * the clicked view is ignored.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class TabAltClickListener implements View.OnClickListener {
	final TabWidget tabWidget;
	
	TabAltClickListener(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
		
	@Override
	public final void onClick(View v) {
        tabWidget.showStartHelp();
	}
}
