// Type button of phone row 3 in AddEditContact: opens the phone-type chooser for it.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class PhoneType3ClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	PhoneType3ClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		// Hands chooseType row 3's own button, the only thing that differs between the ten
		// PhoneTypeNClickListener classes; the clicked view is not used.
		addEditContact.chooseType(addEditContact.phoneTypeButton3);
	}
}
