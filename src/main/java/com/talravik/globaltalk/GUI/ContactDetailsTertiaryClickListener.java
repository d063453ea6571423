/*
 * Forwards a click on the view it is attached to into contactDetails.tertiaryAction, without
 * looking at the clicked view.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactDetailsTertiaryClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;	

	ContactDetailsTertiaryClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	public final void onClick(View paramView)
	{
		this.contactDetails.tertiaryAction();
	}
}
