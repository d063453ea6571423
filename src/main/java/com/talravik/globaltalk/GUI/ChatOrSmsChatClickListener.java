/*
 * Handles the chat option of the chat-or-SMS dialog: it marks contactDetails for chat, opens the
 * stored number through chatNumber and closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ChatOrSmsChatClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;
	private final String number;
	private final AlertDialog dialog;	

	ChatOrSmsChatClickListener(ContactDetails contactDetails, String number, AlertDialog dialog)
	{
		this.contactDetails=contactDetails;
		this.number=number;
		this.dialog=dialog;
	}
	public final void onClick(View paramView)
	{
		AppCore.getInstance().log(5, "EVENT, contactdetails ChooseChatOrSms chat onclick");
		// The mode is stored before chatNumber is called, so it is already set while that call
		// runs.
		this.contactDetails.chatOrSms = "chat";
		this.contactDetails.chatNumber(this.number);
		this.dialog.cancel();
	}
}
