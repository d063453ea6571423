/*
 * SMS button of the choose-chat-or-SMS dialog in ChatInboxList. It sets messageType to "sms",
 * opens the conversation for the stored address and contact name, and then cancels the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class InboxChooseSmsClickListener implements View.OnClickListener {
	final ChatInboxList chatInboxList;
	/**
	 * Passed through to openConversation unchanged; this class never reads it for anything else.
	 */
	private final boolean finish;
	private final AlertDialog dialog;
	private final String address;
	private final String contactName;

	/**
	 * The dialog must exist before this listener is built, because the listener cancels that very
	 * instance.
	 */
	InboxChooseSmsClickListener(ChatInboxList chatInboxList, String address, String contactName, boolean finish, AlertDialog dialog) {
		this.chatInboxList = chatInboxList;
		this.address = address;
		this.contactName = contactName;
		this.finish = finish;
		this.dialog = dialog;
	}

	@Override
    public final void onClick(View view) {
        AppCore.getInstance().log(5, "EVENT, smsinboxlist ChooseChatOrSms sms onclick");
        // Set before openConversation, so any read of messageType during that call already sees
        // "sms".
        chatInboxList.messageType="sms";
        chatInboxList.openConversation(address, contactName, finish);
        // Cancelled last; if openConversation throws, the dialog stays open.
        dialog.cancel();
    }
}
