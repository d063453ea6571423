// Remove button of phone row 1 in AddEditContact: empties and hides the row and flags it "delete".
package com.talravik.globaltalk.GUI;

import android.view.View;

/**
 * Reads and writes the row-1 phone views of the AddEditContact it was built with, so those views
 * must already be set up before any click arrives.
 */
final class ContactRemove1ClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	ContactRemove1ClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		addEditContact.phoneEditText1.setText("");
		addEditContact.phoneLayout1.setVisibility(View.GONE);
		// The row's views stay in the layout as GONE, so this flag text is what tells a removed
		// row apart from one the user left empty.
		addEditContact.phoneFlagTextView1.setText("delete");
		AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove 1 onclick");
	}
}
