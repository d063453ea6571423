/*
 * Removes the sixth phone number from the contact editor on tap: it empties the text field, hides
 * its row, and sets its flag view to "delete".
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ClearContact6Listener implements View.OnClickListener
{
	final  AddEditContact contact;
	ClearContact6Listener( AddEditContact contact)
	{
		this.contact = contact;
	}
	@Override
	public final void onClick(View v)
	{
		contact.phoneEditText6.setText("");
		contact.phoneLayout6.setVisibility(View.GONE);
		contact.phoneFlagTextView6.setText("delete");
		AppCore.getInstance().log(5,"EVENT, " +"addeditcontact"+ " onCreate remove 6 onclick");
    	
	}
}
