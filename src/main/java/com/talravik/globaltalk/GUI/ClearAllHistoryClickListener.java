/*
 * Handles the confirm button of the clear-all-history dialog by clearing the stored history of
 * each conversation id in ChatInboxList's shared static list.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class ClearAllHistoryClickListener implements DialogInterface.OnClickListener {
	final ChatInboxList chatInboxList;

	ClearAllHistoryClickListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCore.getInstance().log(5, "EVENT, smsinboxlist ClearAllHistory ok onclick");

        for (int i=0; i<ChatInboxList.conversationIds.size(); i++) {
            AppCore.clearChatHistory(ChatInboxList.conversationIds.get(i));
        }

        // Refreshing after the loop lets the inbox show the emptied conversations.
        chatInboxList.refreshInbox();
    }
}
