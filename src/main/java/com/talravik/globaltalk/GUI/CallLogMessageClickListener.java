/*
 * Click handler on the call log details screen that logs the event and opens messaging for the
 * selected number.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### CallLogMessageClickListener
//######################################################################

final class CallLogMessageClickListener implements
        android.view.View.OnClickListener {

    final CallLogDetails details;

    CallLogMessageClickListener(CallLogDetails details)

    {
        this.details = details;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, calloglist onCreate layoutmessage onclick");
        // The number is read from the static field at click time, so it is whatever entry was
        // selected last, not one fixed when the listener was built.
        details.startMessage(CallLogDetails.selectedNumber);
    }
}
