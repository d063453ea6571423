// Ok button of AddEditContact's "name required" alert: closes the alert, the form stays open.
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class saveDialogOkListener implements DialogInterface.OnClickListener
{
	final AddEditContact addEditContact;

	saveDialogOkListener(AddEditContact addEditContact)
	{
		this.addEditContact = addEditContact;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// Nothing else is touched, so the typed fields and their flags stay as they were for the
		// next save.
		dialog.dismiss();
	}
}
