/*
 * Calls proceed on the splash screen when run; any error thrown is logged at level 2 and not
 * rethrown.
 */
package com.talravik.globaltalk.GUI;

final class SplashDelayRunnable implements Runnable {
	final SplashScreen splashScreen;
	
	SplashDelayRunnable(SplashScreen splashscreen) { this.splashScreen = splashscreen; } 
	
	@Override
	public final void run() {
		try	{ splashScreen.proceed(); } 
		catch(Throwable err) { AppCore.getInstance().log(2,"splashscreen delay run",err); 	}
		}
}
