/*
 * Posts a JSON request built from a method name and parameters through AppCore.postRequest on a
 * worker thread. It then hands the raw response to owner.handler as a message with what 0 and
 * bundle keys method and requestresponse.
 */
package com.talravik.globaltalk.GUI;

import android.os.Bundle;
import android.os.Message;

import org.apache.http.entity.StringEntity;

public final class ApiRequestThread extends Thread
{
	private String method = "";

	private String params = "";

	private String extraParams = "";
	
	final AppCore owner;

	public ApiRequestThread(AppCore owner, String method, String params, String extraParams)
	{
		super();
		this.owner = owner;
		
		// A null or empty method leaves all three fields as empty strings, so params and
		// extraParams are dropped too.
		if ((method != null) && (method.length() > 0))
		{
			this.method = method;
			this.params = params;
			this.extraParams = extraParams;
		}
		this.setName("KCApiRequests");
	}

	public final void run()
	{
		String response;
		StringEntity body = null;
		try
		{
			// For method "m", params "p" and extraParams ",\"q\"" the body is {"method":
			// "m","params":["p","q"]}, so extraParams needs its own leading comma. Quotes and
			// backslashes in params are escaped.
			body = new StringEntity("{" + "\"method\": \"" + this.method + "\"," + "\"params\":" + "[\"" + this.params.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + this.extraParams + "]" + "}");

			response = AppCore.postRequest(body);
			
			AppCore.getInstance().log("EVENT, CommonGUI KCHandleApiRequests, method: " + this.method + ", HTTP response: " + response, 4);

			Message msg = new Message();

			Bundle b = new Bundle();

			msg.what = 0;

			b.putString("method", this.method);

			b.putString("requestresponse", response);

			msg.setData(b);

			// Reached only when the post succeeds; on any failure the catch logs it and the
			// handler receives no message.
			this.owner.handler.sendMessage(msg);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(3, "CommonGUI GetbalanceThread", e);
		}
		return;
	}
}
