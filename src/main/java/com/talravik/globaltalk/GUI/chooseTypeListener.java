// Phone-type chooser of AddEditContact: puts the chosen label (home, mobile, work, other, home fax, work fax, pager) on the row's type button.
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.Button;

final class chooseTypeListener implements DialogInterface.OnClickListener
{
	/**
	 * which from onClick indexes this array directly, so 1 gives mobile; the chooser's items must
	 * be listed in this order.
	 */
	private static final int[] labels = { R.string.home, R.string.mobile, R.string.work, R.string.other, R.string.fax_home, R.string.fax_work, R.string.pager };
	final AddEditContact addEditContact;
	private final Button button;

	chooseTypeListener(AddEditContact addEditContact, Button button)
	{
		this.addEditContact = addEditContact;
		this.button = button;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, addeditcontact ChooseType choice " + which);
			button.setText(addEditContact.getResources().getString(labels[which]));
			// Closes the dialog through AddEditContact's dialog field, not the passed dialog, so
			// that field must hold the chooser when this runs.
			addEditContact.dialog.dismiss();
		} catch (Throwable e) { AppCore.getInstance().log(2, "addeditcontact ChooseType choice", e); }
	}
}
