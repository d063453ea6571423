/*
 * Opens a chat from the call screen on tap, passing the static Call.phoneNumber and
 * Call.contactName to startChat.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ChatClickListener implements View.OnClickListener
{
	final  Call call;
	ChatClickListener( Call call)
	{
		this.call = call;
	}

	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity chat onclick");
		   call.startChat(Call.phoneNumber,Call.contactName);
	}

}
