/*
 * Empties the first SIP URI field on the add/edit contact screen, hides its row and sets its flag
 * text to "delete", so the screen's state for that slot shows it as removed.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.LinearLayout;

final class AddEditContactClearListener implements View.OnClickListener {
	final AddEditContact contact;
		
	AddEditContactClearListener(AddEditContact addeditcontact) { this.contact = addeditcontact; }

	@Override
	public final void onClick(View v) {
		contact.sipuriEditText1.setText("");
		contact.sipuriLayout1.setVisibility(LinearLayout.GONE);
		contact.sipuriFlagTextView1.setText("delete");
		
		AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 11 onclick");
	}
}
