/*
 * Click handler for the call screen's conference button, which logs the event and then calls
 * Call.startConference on the call given at construction.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### ConferenceClickListener
//######################################################################

final class ConferenceClickListener implements android.view.View.OnClickListener {
    final Call call;

    ConferenceClickListener(Call c)

    {
        this.call = c;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, call StartCallActivity conference onclick");
                    call.startConference("");
    }
}
