/*
 * On each tab switch, records the tab id as TabWidget.currentTab and rebuilds the options menu by
 * clearing it and calling onPrepareOptionsMenu; errors are logged at level 2.
 */
package com.talravik.globaltalk.GUI;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener { 
 final TabWidget tabWidget;
  
 TabChangeListener(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
 
 @Override
 public final void onTabChanged(String tabId) {
	try
	{
		// With no menu handle yet, the static instance's options menu is opened and closed at
		// once, and the handle is checked again afterwards.
		if (tabWidget.optionsMenu==null)
		{
			TabWidget.instance.openOptionsMenu();
			TabWidget.instance.closeOptionsMenu();
		}
		if (tabWidget.optionsMenu==null)
		{
			AppCore.getInstance().log("ERROR, tabs handle to menu is NULL",3);
		}
		else
		{
			// An id other than the four listed leaves currentTab unchanged, but the menu is still
			// rebuilt.
			if (tabId.equals("phone"))
				tabWidget.currentTab = "phone";
			if (tabId.equals("contacts")) 
				tabWidget.currentTab = "contacts";
			if (tabId.equals("callog")) 
				tabWidget.currentTab = "callog";
		    if (tabId.equals("speeddial")) 
		    	tabWidget.currentTab = "speeddial";
	
			tabWidget.optionsMenu.clear(); tabWidget.onPrepareOptionsMenu(tabWidget.optionsMenu);
		}
	}
	catch(Throwable err) { AppCore.getInstance().log(2,"tabs onTabChanged",err); 	}
  	}
}
