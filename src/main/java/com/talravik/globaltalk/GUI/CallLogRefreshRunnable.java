/*
 * Loads the saved call log from file into PhoneService.callLog the first time it runs, refreshes
 * the call log list's adapter, and then asks the tab host to switch to the stored package and
 * class.
 */
package com.talravik.globaltalk.GUI;

//######################################################################
//### CallLogRefreshRunnable
//######################################################################

final class CallLogRefreshRunnable implements Runnable

{
    final CallLogList list;

    private final String pack;

    private final String cls;

    CallLogRefreshRunnable(CallLogList list,
            String p, String s)

    {
        this.list = list;
        pack = p;
        cls = s;
    }

    public final void run()

    {
        // The file is read only while callLogLoaded is false and the file exists; otherwise the
        // in-memory log is kept as it is.
        if(!PhoneService.callLogLoaded && AppCore.fileExists(AppCore.getInstance().getCallLogFile()))
        {
            PhoneService.callLog = AppCore.loadList(AppCore.getInstance().getCallLogFile());
            PhoneService.callLogLoaded=true;
        }
        
        // Refreshing after the load lets the adapter show the entries just read.
        list.refreshAdapter();
        if (TabWidget.instance != null) TabWidget.instance.switchTab(
                pack, cls);
    }
}
