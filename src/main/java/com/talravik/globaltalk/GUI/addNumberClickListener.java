// "Add a number" button of AddEditContact: shows the first free hidden phone row as a new "mobile" row (flag "insert").
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class addNumberClickListener implements View.OnClickListener
{
	final AddEditContact addEditContact;

	addNumberClickListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(View view)
	{
		// Any failure, such as a missing view, is logged at level 2 and the click changes nothing.
		try
		{
			AppCore.getInstance().log(5, "EVENT, addeditcontact add number onclick");
			AddEditContact a = addEditContact;
			// The ten rows and their id, flag and type views are gathered in the same index order,
			// so row i goes with view i. The search therefore reveals the lowest free row.
			View[] rows = { a.phoneLayout0, a.phoneLayout1, a.phoneLayout2, a.phoneLayout3, a.phoneLayout4, a.phoneLayout5, a.phoneLayout6, a.phoneLayout7, a.phoneLayout8, a.phoneLayout9 };
			TextView[] ids = { a.phoneIdTextView0, a.phoneIdTextView1, a.phoneIdTextView2, a.phoneIdTextView3, a.phoneIdTextView4, a.phoneIdTextView5, a.phoneIdTextView6, a.phoneIdTextView7, a.phoneIdTextView8, a.phoneIdTextView9 };
			TextView[] flags = { a.phoneFlagTextView0, a.phoneFlagTextView1, a.phoneFlagTextView2, a.phoneFlagTextView3, a.phoneFlagTextView4, a.phoneFlagTextView5, a.phoneFlagTextView6, a.phoneFlagTextView7, a.phoneFlagTextView8, a.phoneFlagTextView9 };
			Button[] types = { a.phoneTypeButton0, a.phoneTypeButton1, a.phoneTypeButton2, a.phoneTypeButton3, a.phoneTypeButton4, a.phoneTypeButton5, a.phoneTypeButton6, a.phoneTypeButton7, a.phoneTypeButton8, a.phoneTypeButton9 };
			// If every row is visible or still holds an id, the loop ends without a change.
			for (int i = 0; i < rows.length; i++)
			{
				// a removed stored number keeps its row (and its id) so that save deletes it
				if (rows[i].getVisibility() == View.GONE && ids[i].getText().length() == 0)
				{
					rows[i].setVisibility(View.VISIBLE);
					// A new row starts as mobile; chooseTypeListener can change the label later.
					types[i].setText(a.getResources().getString(R.string.mobile));
					// With the flag set to insert, fieldFlagWatcher leaves it unchanged when the
					// number is typed, so save still treats the row as new.
					flags[i].setText("insert");
					// Returns after the first match, so one click reveals one row.
					return;
				}
			}
		} catch (Throwable e) { AppCore.getInstance().log(2, "addeditcontact add number", e); }
	}
}
