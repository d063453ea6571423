/*
 * Empties the second SIP URI field on the add/edit contact screen, hides its row and sets its flag
 * text to "delete", doing for slot 2 what the clear listener does for slot 1.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.LinearLayout;

final class AddEditContactDeleteListener implements View.OnClickListener {
	final AddEditContact contact;
		
	AddEditContactDeleteListener(AddEditContact addeditcontact) { this.contact = addeditcontact; }
	
	@Override
	public final void onClick(View v) {
		contact.sipuriEditText2.setText("");
		contact.sipuriLayout2.setVisibility(LinearLayout.GONE);
		contact.sipuriFlagTextView2.setText("delete");
		
		AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 12 onclick");
	}
}
