/*
 * Sends the DTMF tone "*" through Call.sendDtmf on each tap, without logging the press.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class KeyStarClickListener implements View.OnClickListener
{
	final  Call call;

	KeyStarClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("*");
	}

}
