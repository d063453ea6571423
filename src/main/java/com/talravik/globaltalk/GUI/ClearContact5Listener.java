/*
 * Removes the fifth phone number from the contact editor on tap: it empties the text field, hides
 * its row, and sets its flag view to "delete".
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ClearContact5Listener implements View.OnClickListener
{
	final  AddEditContact contact;
	ClearContact5Listener( AddEditContact contact)
	{
		this.contact = contact;
	}
	@Override
	public final void onClick(View v)
	{
		contact.phoneEditText5.setText("");
		contact.phoneLayout5.setVisibility(View.GONE);
		contact.phoneFlagTextView5.setText("delete");
		AppCore.getInstance().log(5,"EVENT, " +"addeditcontact"+ " onCreate remove 5 onclick");
    	
	}
}
