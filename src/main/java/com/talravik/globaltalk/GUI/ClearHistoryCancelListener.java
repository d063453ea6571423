/*
 * Negative-button handler of the clear chat history dialog: it cancels the dialog and logs the
 * choice, leaving the stored history and Chat.messages as they were.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

//######################################################################
//### ClearHistoryCancelListener
//######################################################################

final class ClearHistoryCancelListener implements
    android.content.DialogInterface.OnClickListener {

    final Chat chat;

    ClearHistoryCancelListener(Chat chat)

    {
        this.chat = chat;
    }

    public final void onClick(DialogInterface dialoginterface, int i)

    {
        dialoginterface.cancel();
        AppCore.getInstance().log(5,
                "EVENT, chat ClearHistoryAlert cancel onclick");
    }
}
