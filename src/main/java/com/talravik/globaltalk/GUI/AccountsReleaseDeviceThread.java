/*
 * Sends one HTTP GET to Accounts.releaseUri on a background thread, reads the whole response body
 * as text and writes it to the AppCore log; the response is used for nothing else.
 */
package com.talravik.globaltalk.GUI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class AccountsReleaseDeviceThread extends Thread
{

	public final void run()
	{
		BufferedReader reader = null;
		try
		{
			// The name is set inside run, so it only takes effect once the thread is executing.
			setName("AccountsReleaseDevice");
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet();
			AppCore.getInstance().log(3, "EVENT, releaseuri = " + Accounts.releaseUri);
			get.setURI(new URI(Accounts.releaseUri));
			HttpResponse response = client.execute(get);

			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Each line gets the platform line separator appended, so a non-empty body logs with a
			// trailing separator.
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + NL);
			}
			reader.close();
			AppCore.getInstance().log(2, "EVENT, Accounts ReleaseDeviceHttp response: " + sb.toString());
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "accounts ReleaseDeviceHttp", e);
		}
		finally
		{
			// Closes the reader if an exception cut reading short; any error from closing is
			// ignored.
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Throwable t)
				{
				}
			}
		}
		return;
	}
}
