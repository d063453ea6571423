/*
 * Confirm handler of the clear call log dialog that empties the shared PhoneService.callLog,
 * redraws the list and writes the emptied log out.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

//######################################################################
//### ClearCallLogOkListener
//######################################################################

final class ClearCallLogOkListener implements
        android.content.DialogInterface.OnClickListener {

    final CallLogList list;

    ClearCallLogOkListener(CallLogList list)

    {
        this.list = list;
    }

    public final void onClick(DialogInterface dialoginterface, int i)

    {
        AppCore.getInstance().log(5,
                "EVENT, calloglist ClearCallLog ok onclick");
        PhoneService.callLog.clear();
        // The log is cleared in memory first, so refreshAdapter and saveCallLog both see the empty
        // list.
        list.refreshAdapter();
        list.saveCallLog();
    }
}
