package com.talravik.globaltalk.GUI;

//######################################################################
//### ChatRefreshRunnable
//######################################################################

final class ChatRefreshRunnable implements Runnable

{
    final Chat chat;

    private final String pack;

    private final String cls;

    private final String message;

    ChatRefreshRunnable(Chat chat, String p, String s,
            String m)

    {
        this.chat = chat;
        pack = p;
        cls = s;
        message = m;
    }

    public final void run()

    {
        // Adds the message before refreshing, so the refresh includes it. The refresh uses the
        // static key and value.
        chat.addMessage(pack, cls, message);
        chat.refreshView(Chat.refreshKey, Chat.refreshValue);
    }
}
