/*
 * Reports page load errors from the splash screen's WebView: the description, error code and
 * failing URL are logged at level 3, and the description alone is shown as a short toast on the
 * given activity.
 */
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class SplashWebViewClient extends WebViewClient {
	final SplashScreen splashScreen;
	private final Activity activity;
	
	SplashWebViewClient(SplashScreen splashscreen, Activity activity) { this.splashScreen = splashscreen; this.activity = activity; }
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AppCore.getInstance().log(3,"ERROR, " + description + "; errorCode = "+errorCode+"; \n\r failingUrl = " + failingUrl);
        Toast.makeText(activity,description, Toast.LENGTH_SHORT).show();
	}	
}
