/*
 * Keeps a Call and, when run (typically posted to a thread or view), calls its two startup steps
 * on it in the order shown.
 */
package com.talravik.globaltalk.GUI;

final class CallStartRunnable implements Runnable
{
	final  Call call;
	CallStartRunnable( Call call)
	{
		this.call = call;
	}
	@Override
	public final void run()
	{
		// The numpad is initialized first, then startCallActivity runs.
		call.initializeNumpad();
	    call.startCallActivity();		
	}

}
