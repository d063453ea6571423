/*
 * When the advertisement WebView fails to load, logs the error, hides the ad placeholder and
 * resets the margins of the content area and the bottom bar.
 */
package com.talravik.globaltalk.GUI;

import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

final class TabAdWebViewClient extends WebViewClient {
	final TabWidget tabWidget;
	
	TabAdWebViewClient(TabWidget tabwidget) { this.tabWidget = tabwidget; }
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppCore.getInstance().log(3,"ERROR, tabs oncreate advertisement webview: " + description + "; errorCode = "+errorCode+"; \n\r failingUrl = " + failingUrl);
        
        int contentMargin=0;
        int barMargin=0;
        // Margins depend on whether adView is still visible: visible gives the content a 20 dip
        // bottom margin and the bar a -20 dip top margin, pulling the bar up into that space;
        // hidden gives 0 for both.
        if (tabWidget.adView.getVisibility()==LinearLayout.VISIBLE)  { contentMargin=+20;barMargin=-20; }
        
	    tabWidget.adPlaceholder.setVisibility(LinearLayout.GONE);
	    LinearLayout.LayoutParams param1 = new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    // applyDimension turns dip into pixels for the current display, so 20 dip at density 2.0
	    // is 40 px, then cast to int.
	    param1.setMargins(0, 0, 0, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentMargin, tabWidget.getResources().getDisplayMetrics())));
	    tabWidget.contentLayout.setLayoutParams(param1);

	    LinearLayout.LayoutParams param2 = new  LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    param2.setMargins(0, (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barMargin, tabWidget.getResources().getDisplayMetrics())), 0, 0);
	    tabWidget.bottomLayout.setLayoutParams(param2);
	
	}	
}
