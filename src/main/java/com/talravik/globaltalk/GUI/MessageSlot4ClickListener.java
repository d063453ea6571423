/*
 * On click, passes the trimmed text of view data_message_4 to contactDetails.messageNumber.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.TextView;

final class MessageSlot4ClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;	

	MessageSlot4ClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	/**
	 * The view is looked up in contactDetails, not in the clicked view.
	 */
	public final void onClick(View paramView)
	{
		this.contactDetails.messageNumber(((TextView)contactDetails.findViewById(R.id.data_message_4)).getText().toString().trim());
	}
}
