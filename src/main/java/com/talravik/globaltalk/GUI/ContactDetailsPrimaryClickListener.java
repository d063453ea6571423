/*
 * Forwards a click on the view it is attached to into contactDetails.primaryAction, without
 * looking at the clicked view.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactDetailsPrimaryClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;	

	ContactDetailsPrimaryClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	public final void onClick(View paramView)
	{
		this.contactDetails.primaryAction();
	}
}
