/*
 * Click handler for the call screen's mute button that logs the event and then calls
 * Call.toggleMute on the call given at construction.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### MuteClickListener
//######################################################################

final class MuteClickListener implements android.view.View.OnClickListener {
    final Call call;

    MuteClickListener(Call c)

    {
        this.call = c;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5, "EVENT, call StartCallActivity mute onclick");
        call.toggleMute();
    }
}
