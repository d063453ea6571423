// Remove button of phone row 2 in AddEditContact: empties and hides the row and flags it "delete".
package com.talravik.globaltalk.GUI;

import android.view.View;

/**
 * Reads and writes the row-2 phone views of the AddEditContact it was built with, so those views
 * must already be set up before any click arrives.
 */
final class ContactRemove2ClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	ContactRemove2ClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		addEditContact.phoneEditText2.setText("");
		addEditContact.phoneLayout2.setVisibility(View.GONE);
		// The row's views stay in the layout as GONE, so this flag text is what tells a removed
		// row apart from one the user left empty.
		addEditContact.phoneFlagTextView2.setText("delete");
		AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove 2 onclick");
	}
}
