/*
 * Click handler for the call screen's reject button: it moves PhoneService.suppressUntil ahead of
 * SipConfig.now(), rejects the call and only then logs the event.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipConfig;

//######################################################################
//### RejectClickListener
//######################################################################

final class RejectClickListener implements android.view.View.OnClickListener {
    final Call call;

    RejectClickListener(Call c)

    {
        call = c;
    }

    public final void onClick(View view)

    {
        // suppressUntil is set before rejectCall, so the new value is already in place while the
        // rejection runs.
        PhoneService.suppressUntil = SipConfig.now() + 100;
        call.rejectCall();
        AppCore.getInstance().log(5,
                "EVENT, call StartCallActivity reject onclick");
    }
}
