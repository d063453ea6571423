// Static stop and (re)start of the service's SIP stack, for the settings, reconnect and contact tasks.
package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.content.Intent;

import com.talravik.globaltalk.GUI.AppCore;
import com.talravik.globaltalk.GUI.PhoneService;

/**
 * Static helpers only; they act on PhoneService.instance and keep no state of their own.
 */
public final class SipEngine
{
	private SipEngine()
	{
	}

	// Unregisters and stops the service's stack (synchronously, about 1 s)
	public static void stop()
	{
		try
		{
			PhoneService service=PhoneService.instance;
			// Passing true runs the shutdown on the caller's thread, so this blocks; it does
			// nothing when there is no service or no stack.
			if (service!=null && service.sipStack!=null) service.sipStack.stop(true);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "sipengine stop", e);
		}
	}

	// Starts the service when it is not there, restarts its stack when it is not running
	public static void ensureStarted()
	{
		try
		{
			PhoneService service=PhoneService.instance;
			if (service==null)
			{
				// The stack is not checked on this path; a later call finds the new service and
				// checks its stack.
				Context context=AppCore.getInstance().getContext();
				context.startService(new Intent(context, PhoneService.class));
				AppCore.getInstance().log(5, "EVENT, sipengine service started");
			}
			else if (service.sipStack==null || !service.sipStack.isRunning())
			{
				// A stack that is present and running is left alone; only a missing or dead stack
				// leads to a reconnect.
				AppCore.getInstance().log(5, "EVENT, sipengine stack restarted");
				service.reconnect();
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "sipengine ensureStarted", e);
		}
	}
}
