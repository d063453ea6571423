/*
 * On click, dials the trimmed text of view data_call_6 through contactDetails.dialNumber.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.TextView;

final class CallSlot6ClickListener implements View.OnClickListener
{

	final ContactDetails contactDetails;	

	CallSlot6ClickListener(ContactDetails contactDetails)
	{
		this.contactDetails=contactDetails;
	}
	/**
	 * The lookup covers only the clicked view and its children.
	 */
	public final void onClick(View paramView)
	{
		this.contactDetails.dialNumber(((TextView)paramView.findViewById(R.id.data_call_6)).getText().toString().trim());
	}
}
