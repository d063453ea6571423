// Splash page shown before a call is set up (brand 35; Call starts it for result 100 with extra "displaytime" in ms).
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

public class SplashScreen extends Activity
{
	private static final String PAGE = "file:///android_asset/splash.html";

	/**
	 * Both delayed runnables are posted on this handler; onDestroy clears it, so neither runs
	 * after the activity is gone.
	 */
	final Handler handler = new Handler();
	/**
	 * 10 s by default, used when the intent has no usable "displaytime".
	 */
	long displayTime = 10000L;
	WebView webView = null;

	/** Shows the splash page; the timer set in onCreate closes the screen and returns to Call. */
	void proceed()
	{
		AppCore.getInstance().log(5, "EVENT, splashscreen proceed");
		webView.loadUrl(PAGE);
		// The result is set to RESULT_OK here, so Call gets it whichever way the screen closes
		// afterwards.
		setResult(RESULT_OK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			webView = new WebView(this);
			webView.setWebViewClient(new SplashWebViewClient(this, this));
			setContentView(webView);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			String time = getIntent().getStringExtra("displaytime");
			// A blank value keeps the default; a non-numeric value makes parseLong throw, and the
			// catch logs it, so neither timer below is posted.
			if (time != null && time.trim().length() > 0) displayTime = Long.parseLong(time.trim());
			AppCore.getInstance().log(5, "EVENT, splashscreen displaytime " + displayTime);
			// The first runnable runs after 100 ms and the second after displayTime; for example,
			// "3000" gives 3000 ms.
			handler.postDelayed(new SplashDelayRunnable(this), 100L);
			handler.postDelayed(new SplashTimerRunnable(this), displayTime);
		} catch (Throwable e) {AppCore.getInstance().log(2, "splashscreen onCreate", e);}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// A null token removes every pending runnable and message of this handler.
			handler.removeCallbacksAndMessages(null);
			if (webView != null) webView.destroy();
			super.onDestroy();
		} catch (Throwable e) {AppCore.getInstance().log(2, "splashscreen onDestroy", e);}
	}
}
