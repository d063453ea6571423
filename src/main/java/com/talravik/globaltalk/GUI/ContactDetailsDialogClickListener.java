/*
 * Dialog button handler that calls contactDetails.confirmDialog for whichever button was pressed;
 * the button index is not examined.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class ContactDetailsDialogClickListener implements DialogInterface.OnClickListener
{

	final ContactDetails contactDetails;

	ContactDetailsDialogClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}

	public final void onClick(DialogInterface dialogInterface, int paramInt)
	{
		this.contactDetails.confirmDialog();
	}
}
