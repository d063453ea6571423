// Shows the registration server's answer; on success stores the new user's credentials and closes the form.
package com.talravik.globaltalk.GUI;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

final class NewUserRegHandler extends Handler
{
	final NewUserReg newUserReg;

	NewUserRegHandler(NewUserReg newUserReg)
	{
		// Bound to the main looper, so handleMessage runs on the UI thread and may toast and
		// finish the activity whatever thread sent the message.
		super(Looper.getMainLooper());
		this.newUserReg = newUserReg;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			String answer = msg.getData().getString("requestresponse");
			if (answer == null) answer = "";
			// Any "error" in the answer, in any letter case, counts as failure, so "Error: name
			// taken" fails. An empty answer counts as success but shows no toast.
			boolean ok = answer.toLowerCase().indexOf("error") < 0;
			AppCore.getInstance().log(4, "EVENT, newuserreg answer ok: " + ok + ", " + answer);
			if (answer.length() > 0) Toast.makeText(newUserReg, answer, Toast.LENGTH_LONG).show();
			if (!ok) return;
			// An empty static username or password leaves the stored setting untouched.
			// CallInfo.load and the settings refresh run only after these writes.
			if (NewUserReg.username.length() > 0)
			{
				AppCore.getInstance().setSetting("sipusername", NewUserReg.username);
				AppCore.getInstance().setSetting("username", NewUserReg.username);
			}
			if (NewUserReg.password.length() > 0) AppCore.getInstance().setSetting("password", NewUserReg.password);
			CallInfo.load();
			if (Settings.instance != null) Settings.instance.refresh();
			newUserReg.finish();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "newuserreg handler", e);
		}
	}
}
