/*
 * Cancel button of the transfer dialog: it cancels the dialog and logs the tap, calling nothing on
 * the SIP stack.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class TransferCancelListener implements DialogInterface.OnClickListener
{
	final  Call call;

	TransferCancelListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " Transfer cancel onclick");
	}

}
