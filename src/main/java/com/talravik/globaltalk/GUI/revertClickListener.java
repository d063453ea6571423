// Revert button of AddEditContact: leaves without saving (the same as the menu item "revert").
package com.talravik.globaltalk.GUI;

import android.view.View;

final class revertClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	revertClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		AppCore.getInstance().log(5, "EVENT, addeditcontact revert onclick");
		// finish closes the activity without calling saveContact, so the edits and the row flags
		// are dropped.
		addEditContact.finish();
	}
}
