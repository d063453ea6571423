/*
 * Cancels the dialog whose button was pressed, for every button index it is attached to.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener
{

	final ContactDetails contactDetails;

	DialogCancelClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	public final void onClick(DialogInterface dialogInterface, int paramInt)
	{
		dialogInterface.cancel();
	}
}
