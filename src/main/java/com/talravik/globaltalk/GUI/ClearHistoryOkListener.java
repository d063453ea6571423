/*
 * Confirm handler of the clear chat history dialog that deletes the stored history for the given
 * key, empties Chat.messages and closes the chat screen.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

//######################################################################
//### ClearHistoryOkListener
//######################################################################

final class ClearHistoryOkListener implements
    android.content.DialogInterface.OnClickListener {

    final Chat chat;

    private final String key;

    ClearHistoryOkListener(Chat chat, String key)

    {
        this.chat = chat;
        this.key = key;
    }

    public final void onClick(DialogInterface dialoginterface, int i)

    {
        AppCore.getInstance().log(5,
                "EVENT, chat ClearHistoryAlert ok onclick");
        AppCore.clearChatHistory(key);
        // The static message list is cleared too, so nothing from the deleted history stays in
        // memory after the screen closes.
        Chat.messages.clear();
        chat.finish();
    }
}
