/*
 * Holds one received chat message and, when run, adds it to the chat and redraws the view, so both
 * steps happen together wherever the runnable is posted.
 */
package com.talravik.globaltalk.GUI;

//######################################################################
//### ChatRefreshRunnable
//######################################################################

final class ChatRefreshRunnable implements Runnable

{
    final Chat chat;

    private final String from;

    private final String sender;

    private final String message;

    ChatRefreshRunnable(Chat chat, String from, String sender,
            String message)

    {
        this.chat = chat;
        this.from = from;
        this.sender = sender;
        this.message = message;
    }

    public final void run()

    {
        chat.addMessage(from, sender, message);
        // The redraw uses Chat.refreshKey and Chat.refreshValue as they are at run time, not
        // values captured along with the message.
        chat.refreshView(Chat.refreshKey, Chat.refreshValue);
    }
}
