// Brand 39 start of Phone: fetches the VoipRing device auth (user and device ids, DIDs) off the UI thread and hands the JSON answer to Phone.applyVrAuth; an empty answer is retried up to maxDidRetries times.
package com.talravik.globaltalk.GUI;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class VrAuthRunnable implements Runnable
{
	final Phone phone;

	VrAuthRunnable(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Retries are reposted to phone.handler. The blocking HTTP call runs on a new thread, and its
	 * outcome is posted back to that handler, so applyVrAuth and the counter update run on the
	 * handler's thread.
	 */
	public final void run()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, phone VR_GetAuth try " + phone.counter);
			// The apikey is AppCore.hash of the username and password joined; only the username is
			// URL-encoded.
			final String url = "http://api.did-service.example/api/auth?apikey=" + AppCore.hash(CallInfo.username + CallInfo.password)
					+ "&username=" + URLEncoder.encode(CallInfo.username, "UTF-8");
			new Thread("VrAuth")
			{
				public void run()
				{
					// Starts empty, so an exception or a missing entity leads to the retry branch,
					// the same as an empty body.
					String answer = "";
					DefaultHttpClient client = new DefaultHttpClient();
					try
					{
						HttpResponse response = client.execute(new HttpGet(url));
						if (response.getEntity() != null) answer = EntityUtils.toString(response.getEntity());
					} catch (Throwable e) {AppCore.getInstance().log(3, "phone VR_GetAuth request", e);}
					finally
					{
						// Releases the client's connections whether or not the request succeeded.
						client.getConnectionManager().shutdown();
					}
					final String text = answer.trim();
					phone.handler.post(new Runnable()
					{
						public void run()
						{
							// The counter is pre-incremented. With maxDidRetries 3 and a counter
							// starting at 0, empty answers on tries 0 and 1 repost after 5 s, and
							// the third makes it 3 and stops, so there are three tries in all.
							if (text.length() > 0) phone.applyVrAuth(text);
							else if (++phone.counter < phone.maxDidRetries) phone.handler.postDelayed(VrAuthRunnable.this, 5000L);
						}
					});
				}
			}.start();
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone VrAuthRunnable run", e);}
	}
}
