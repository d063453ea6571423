// Remove button of SIP address row 3 in AddEditContact: empties and hides the row and flags it "delete".
package com.talravik.globaltalk.GUI;

import android.view.View;

/**
 * Reads and writes the row-3 SIP address views of the AddEditContact it was built with, so those
 * views must already be set up before any click arrives.
 */
final class ContactRemoveSipuri3ClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	ContactRemoveSipuri3ClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		addEditContact.sipuriEditText3.setText("");
		addEditContact.sipuriLayout3.setVisibility(View.GONE);
		// The row's views stay in the layout as GONE, so this flag text is what tells a removed
		// row apart from one the user left empty.
		addEditContact.sipuriFlagTextView3.setText("delete");
		AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove sipuri 3 onclick");
	}
}
