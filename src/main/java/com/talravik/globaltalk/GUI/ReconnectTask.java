/*
 * Reconnects in the background: onPreExecute takes PhoneService.instance on the UI thread, the
 * background step stops the SIP engine and asks that service to reconnect, and onPostExecute
 * schedules RegisterCheckRunnable 200 ms later. Each step logs its failures instead of throwing
 * them.
 */
package com.talravik.globaltalk.GUI;

import com.lanmelio.mizudroid.sipstack.SipEngine;
import android.os.AsyncTask;
import android.os.Handler;

final class ReconnectTask extends AsyncTask
{

    ReconnectTask()
    {
        service = null;
    }

    private Void reconnectInBackground()
    {
        try
        {
            SipEngine.stop();
			// With no service instance the engine is still stopped, but no reconnect is attempted.
			if( service != null)
	            service.reconnect();
        } catch(Throwable throwable)
        {
            AppCore.getInstance().log(2, "phone ReConnectTask doInBackground", throwable);
        }
        return null;
    }

    protected final Object doInBackground(Object[] params)
    {
        return reconnectInBackground();
    }

    protected final void onPostExecute(Object result)
    {
        try {
			/* restore the saved register setting shortly after reconnecting */
			new Handler().postDelayed(new RegisterCheckRunnable(this), 200L);
		} catch(Throwable throwable) {
	        AppCore.getInstance().log(2, "phone ReConnectTask onPostExecute", throwable);
		}
    }

    protected final void onPreExecute()
    {
        try {
			AppCore.getInstance().log(5, "EVENT, phone ReConnectTask onPreExecute");
	        service = PhoneService.instance;
        } catch(Throwable throwable) {
	        AppCore.getInstance().log(2, "phone ReConnectTask onPreExecute", throwable);
		}
    }

    private PhoneService service;
}
