/*
 * Handles the Cancel button of the add-account dialog: it cancels the dialog and logs the tap,
 * changing no account data.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class AddAccountCancelListener implements DialogInterface.OnClickListener
{
	final  Accounts accounts;

	AddAccountCancelListener( Accounts accounts)
	{
		this.accounts = accounts;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		AppCore.getInstance().log(5,"EVENT, " +"accounts"+ " AddAccount cancel onclick");
	}
}
