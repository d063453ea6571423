/*
 * Posted on TabWidget's handler after PhoneService.exitApp has been set, so the activity's
 * onDestroy also stops PhoneService once this task finishes it.
 */
package com.talravik.globaltalk.GUI;

/**
 * Stops the SIP stack when present, then finishes the tab activity; if any step throws, the error
 * is logged and finish is skipped.
 */
final class TabExitTask implements Runnable {
	final TabWidget tabWidget;
	
	TabExitTask(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
	
	@Override
	public final void run() {
		try	
		{
			AppCore.getInstance().log(4,"EVENT, tabs mUpdateTimeTask called");

			if (PhoneService.instance != null && PhoneService.instance.sipStack != null) {
				AppCore.getInstance().log(4,"EVENT, tabs StopSipStack called");

				PhoneService.instance.sipStack.stop(true); 
			}		    
			tabWidget.finish();
        } 
		catch(Throwable err) { AppCore.getInstance().log(2,"tabs on UiTimer run",err); 	}
        }
}
