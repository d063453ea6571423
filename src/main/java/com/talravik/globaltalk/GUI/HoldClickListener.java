/*
 * Click handler for the call screen's hold button that logs the event and then calls
 * Call.toggleHold on the call given at construction.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### HoldClickListener
//######################################################################

final class HoldClickListener implements android.view.View.OnClickListener {
    final Call call;

    HoldClickListener(Call c)

    {
        this.call = c;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5, "EVENT, call StartCallActivity hold onclick");
        call.toggleHold();
    }
}
