/*
 * Sends the DTMF tone "#" through Call.sendDtmf on each tap, without logging the press.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class KeyHashClickListener implements View.OnClickListener
{
	final  Call call;

	KeyHashClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("#");
	}

}
