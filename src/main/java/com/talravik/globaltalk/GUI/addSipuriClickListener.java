// "Add a SIP address" button of AddEditContact: shows the first free hidden SIP row as a new row (flag "insert").
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.TextView;

final class addSipuriClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	addSipuriClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, addeditcontact add sipuri onclick");
			AddEditContact a = addEditContact;
			// Five SIP rows, matched by index with their id and flag views; unlike phone rows they
			// have no type button.
			View[] rows = { a.sipuriLayout0, a.sipuriLayout1, a.sipuriLayout2, a.sipuriLayout3, a.sipuriLayout4 };
			TextView[] ids = { a.sipuriIdTextView0, a.sipuriIdTextView1, a.sipuriIdTextView2, a.sipuriIdTextView3, a.sipuriIdTextView4 };
			TextView[] flags = { a.sipuriFlagTextView0, a.sipuriFlagTextView1, a.sipuriFlagTextView2, a.sipuriFlagTextView3, a.sipuriFlagTextView4 };
			// With all five rows in use the loop falls through and nothing is shown.
			for (int i = 0; i < rows.length; i++)
			{
				// a removed stored address keeps its row (and its id) so that save deletes it
				if (rows[i].getVisibility() == View.GONE && ids[i].getText().length() == 0)
				{
					rows[i].setVisibility(View.VISIBLE);
					// The insert flag keeps fieldFlagWatcher from turning the new row into an
					// update once the address is typed.
					flags[i].setText("insert");
					// Returns after the first match, so each click reveals only the lowest free
					// row.
					return;
				}
			}
		} catch (Throwable e) { AppCore.getInstance().log(2, "addeditcontact add sipuri", e); }
	}
}
