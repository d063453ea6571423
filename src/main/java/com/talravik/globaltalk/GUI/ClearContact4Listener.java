/*
 * Removes the fourth phone number from the contact editor on tap: it empties the text field, hides
 * its row, and sets its flag view to "delete".
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ClearContact4Listener implements View.OnClickListener
{
	final  AddEditContact contact;
	ClearContact4Listener( AddEditContact contact)
	{
		this.contact = contact;
	}
	@Override
	public final void onClick(View v)
	{
		contact.phoneEditText4.setText("");
		contact.phoneLayout4.setVisibility(View.GONE);
		contact.phoneFlagTextView4.setText("delete");
		AppCore.getInstance().log(5,"EVENT, " +"addeditcontact"+ " onCreate remove 4 onclick");
    	
	}
}
