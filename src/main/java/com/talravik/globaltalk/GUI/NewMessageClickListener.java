/*
 * Responds to a tap on the new-message control by logging the event and opening the inbox's
 * new-message view with false passed.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class NewMessageClickListener implements View.OnClickListener {
	final ChatInboxList chatInboxList;

	NewMessageClickListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }

	@Override
	public final void onClick(View view) {
		AppCore.getInstance().log(5, "EVENT, smsinboxlist onCreate newmessage onclick");
		chatInboxList.showNewMessage(false);
	}
}
