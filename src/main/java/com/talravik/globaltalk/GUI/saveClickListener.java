// Save button of AddEditContact: saves the form (the same as the menu item "save").
package com.talravik.globaltalk.GUI;

import android.view.View;

final class saveClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	saveClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		AppCore.getInstance().log(5, "EVENT, addeditcontact save onclick");
		// All checks and storage happen in saveContact. There is no try/catch here, so its
		// exceptions propagate out of onClick.
		addEditContact.saveContact();
	}
}
