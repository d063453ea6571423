/*
 * Click handler for the call screen's speaker button that logs the event and then calls
 * Call.toggleSpeaker on the call given at construction.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### SpeakerClickListener
//######################################################################

final class SpeakerClickListener implements android.view.View.OnClickListener {
    final Call call;

    SpeakerClickListener(Call c)

    {
        this.call = c;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, call StartCallActivity speaker onclick");
        call.toggleSpeaker();
    }
}
