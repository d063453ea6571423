// Sends the filled registration request (NewUserReg.uriTemplate) and hands the answer to the form's handler.
package com.talravik.globaltalk.GUI;

import android.os.Bundle;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class RegisterThread extends Thread
{
	final NewUserReg newUserReg;

	RegisterThread(NewUserReg newUserReg)
	{
		this.newUserReg = newUserReg;
		setName("NewUserRegister");
	}

	@Override
	public final void run()
	{
		String answer;
		// A new client for each request; the finally block shuts its connections down whatever the
		// outcome.
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(new HttpGet(NewUserReg.uriTemplate.trim()));
			int code = response.getStatusLine().getStatusCode();
			// No entity gives an empty body, and trim drops surrounding whitespace; for example, a
			// 404 with body "x" ends as "ERROR, HTTP 404: x".
			answer = response.getEntity() != null ? EntityUtils.toString(response.getEntity()).trim() : "";
			// an HTTP failure is an error answer whatever its body says
			if (code < 200 || code >= 300) answer = "ERROR, HTTP " + code + (answer.length() > 0 ? ": " + answer : "");
			AppCore.getInstance().log(4, "EVENT, newuserreg HTTP " + code + ": " + answer);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(3, "newuserreg RegisterThread", e);
			// getMessage can be null, which gives "ERROR, null"; the answer still goes to the
			// form.
			answer = "ERROR, " + e.getMessage();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
		// Sent in every case, failures included, so the form always gets exactly one answer: what
		// 0, method "newuserreg" and the answer under "requestresponse".
		Message msg = new Message();
		msg.what = 0;
		Bundle b = new Bundle();
		b.putString("method", "newuserreg");
		b.putString("requestresponse", answer);
		msg.setData(b);
		newUserReg.handler.sendMessage(msg);
	}
}
