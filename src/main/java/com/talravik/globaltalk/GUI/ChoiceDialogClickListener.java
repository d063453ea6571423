/*
 * List handler for one number: item 0 dials it with an empty second argument and video off. Item 1
 * opens a chat through Phone.instance using ContactDetails.defaultDid. Any other index does
 * nothing.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class ChoiceDialogClickListener implements DialogInterface.OnClickListener
{

	final ContactDetails contactDetails;
	private final String number;
	private final boolean video = false;	

	ChoiceDialogClickListener(ContactDetails contactDetails, String number)
	{
		this.contactDetails=contactDetails;
		this.number=number;
	}
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		AppCore.getInstance().log(5, "EVENT, contactdetails HadleCallback choicelist onclick");
		if (which == 0)
		{
			this.contactDetails.dial(this.number, "", this.video);
		}
		else
		{
			// Item 1 is also ignored while Phone.instance is null.
			if ((which != 1) || (Phone.instance == null))
				return;
			Phone.instance.startChatActivity(this.number, ContactDetails.defaultDid);
		}
	}
}
