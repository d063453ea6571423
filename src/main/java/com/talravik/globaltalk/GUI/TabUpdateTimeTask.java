package com.talravik.globaltalk.GUI;

/**
 * Stops the SIP stack when present, then finishes the tab activity; if any step throws, the error
 * is logged and finish is skipped.
 */
final class TabUpdateTimeTask implements Runnable {
	final TabWidget tabWidget;
	
	TabUpdateTimeTask(TabWidget tabwidget) { this.tabWidget = tabwidget; } 
	
	@Override
	public final void run() {
		try	
		{
			AppCore.core().log(4,"EVENT, tabs mUpdateTimeTask called");

			boolean unreg = PhoneService.registered;
			if (PhoneService.sipStack != null) {
				AppCore.core().log(4,"EVENT, tabs StopSipStack called");

				PhoneService.sipStack.stop(); 
			}		    
			tabWidget.finish();
        } 
		catch(Throwable err) { AppCore.core().log(2,"tabs on UiTimer run",err); 	}
        }
}
