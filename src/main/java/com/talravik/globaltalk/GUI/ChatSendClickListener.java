/*
 * Click handler for the chat send button that logs the event and hands the whole send to
 * Chat.sendMessage on the chat given at construction.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

//######################################################################
//### ChatSendClickListener
//######################################################################

final class ChatSendClickListener implements
        android.view.View.OnClickListener {
    final Chat chat;

    ChatSendClickListener(Chat chat)

    {
        this.chat = chat;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, chat CreateChatList send onclick");
        chat.sendMessage();
    }
}
