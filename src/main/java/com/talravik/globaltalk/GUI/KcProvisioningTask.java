// Brand 25 start of Phone: fetches the SIP account (getProvisioning) off the UI thread, then builds the dial pad, or shows the error and opens the settings.
package com.talravik.globaltalk.GUI;

import android.os.AsyncTask;

final class KcProvisioningTask extends AsyncTask
{
	final Phone phone;

	KcProvisioningTask(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Runs kcGetProvisioning on the AsyncTask worker thread. Its String result reaches
	 * onPostExecute on the UI thread.
	 */
	protected final Object doInBackground(Object[] params)
	{
		return phone.kcGetProvisioning();
	}

	protected final void onPostExecute(Object result)
	{
		try
		{
			String r = (String)result;
			AppCore.getInstance().log(4, "EVENT, phone KCProvisioningTask result: " + r);
			// Only the text after the first comma is shown, so "ERROR, bad login" gives "bad
			// login". With no comma, indexOf returns -1 and the whole string is shown. A null
			// result takes the success path.
			if (r != null && r.startsWith("ERROR"))
			{
				phone.showToast(r.substring(r.indexOf(",") + 1).trim());
				if (TabWidget.instance != null) TabWidget.instance.openSettings("appstart");
			}
			else
			{
				CallInfo.load();
				phone.setupViews();
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone KCProvisioningTask onPostExecute", e);}
	}
}
