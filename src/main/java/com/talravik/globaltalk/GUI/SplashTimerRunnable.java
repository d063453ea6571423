/*
 * Finishes the splash screen activity when run; any error thrown by finish is logged at level 2
 * and not rethrown.
 */
package com.talravik.globaltalk.GUI;

final class SplashTimerRunnable implements Runnable {
	final SplashScreen splashScreen;
	
	SplashTimerRunnable(SplashScreen splashscreen) { this.splashScreen = splashscreen; } 
	
	@Override
	public final void run() {
		try	{ splashScreen.finish(); } 
		catch(Throwable err) { AppCore.getInstance().log(2,"splashscreen on timer run",err); 	}
		}
}
