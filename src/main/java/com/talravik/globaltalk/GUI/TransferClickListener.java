/*
 * Starts a call transfer from the call screen on tap, calling startTransfer with an empty string
 * after logging.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class TransferClickListener implements View.OnClickListener
{
	final  Call call;
	TransferClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity transfer onclick");
		call.startTransfer("");
	}

}
