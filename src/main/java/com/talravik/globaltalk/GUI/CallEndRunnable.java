package com.talravik.globaltalk.GUI;

final class CallEndRunnable implements Runnable
{
	final  Call call;
	CallEndRunnable( Call listener)
	{
		this.call = listener;
	}
	@Override
	public final void run()
	{
		// The numpad is initialized first, then startCallActivity runs.
		call.initializeNumpad();
	    call.startCallActivity();		
	}

}
