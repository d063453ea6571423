/*
 * Sends the user from the chat screen to the contacts tab to pick a recipient: it refreshes the
 * chat inbox if that is active, closes this chat, records in PhoneService that the chat is to be
 * reopened from contacts with target "chatsms", and brings TabWidget forward on its contacts tab.
 */
package com.talravik.globaltalk.GUI;

import android.content.Intent;
import android.view.View;

//######################################################################
//### ChatPickClickListener
//######################################################################

final class ChatPickClickListener implements android.view.View.OnClickListener 

{
    final Chat chat;

    ChatPickClickListener(Chat chat)

    {
        this.chat = chat;
    }

    public final void onClick(View view)

    {
        AppCore.getInstance().log(5,
                "EVENT, chat CreateChatList pick onclick");
        
        if (PhoneService.chatInboxActive && ChatInboxList.instance!=null) ChatInboxList.instance.refreshInbox();

        // The PhoneService flags are set before startActivity, so they are already in place when
        // TabWidget receives the intent.
        chat.finish();
        PhoneService.openChatFromContacts = true;
        PhoneService.openTarget="chatsms";
        Intent intent = new Intent(Chat.context,
            TabWidget.class);
        intent.putExtra("tab", "contacts" );
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		// the running launcher takes it in onNewIntent
        chat.startActivity(intent);
        
    }
}
