/*
 * On click, empties and hides the first SIP URI row of the AddEditContact screen and sets that
 * row's flag text to "delete", then logs the event.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class ContactDeleteClickListener implements View.OnClickListener {

	ContactDeleteClickListener(final AddEditContact addEditContact) {
		// The screen whose first URI row this listener edits; its views must exist before any
		// click arrives.
		this.addEditContact = addEditContact;
	}
	
	@Override public final void onClick(final View v) {
		addEditContact.sipuriEditText0.setText("");
		addEditContact.sipuriLayout0.setVisibility(View.GONE);
		addEditContact.sipuriFlagTextView0.setText("delete");
		AppCore.getInstance().log(5, "EVENT, addeditcontact onCreate remove 10 onclick");
	}
	
    final AddEditContact addEditContact;
    
}
