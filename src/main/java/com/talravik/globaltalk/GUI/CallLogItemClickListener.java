/*
 * Click handler on the call log details screen that starts a call to the number held in the static
 * CallLogDetails.selectedNumber.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipConfig;

//######################################################################
//### CallLogItemClickListener
//######################################################################

final class CallLogItemClickListener implements android.view.View.OnClickListener {

    final CallLogDetails details;

    CallLogItemClickListener(CallLogDetails details)

    {
        this.details = details;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5, "EVENT, calloglist onCreate layoutcall onclick");
        // suppressUntil is set before startCall, so the new value is already in place while the
        // call is being set up.
        PhoneService.suppressUntil = SipConfig.now() + 100;
        details.startCall(CallLogDetails.selectedNumber, false);
    }
}
