/*
 * Forwards a click on the view it is attached to into contactDetails.secondaryAction, without
 * looking at the clicked view.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactDetailsSecondaryClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;
	
	ContactDetailsSecondaryClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	public final void onClick(View paramView)
	{
		this.contactDetails.secondaryAction();
	}
}
