/*
 * Runnable that calls TabWidget.refreshTabs each time it runs.
 */
package com.talravik.globaltalk.GUI;

final class TabRefreshRunnable implements Runnable {
	final TabWidget tabWidget;

	TabRefreshRunnable(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
		
	@Override
	public final void run() {
		tabWidget.refreshTabs();
	}
}
