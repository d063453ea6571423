/*
 * Sends the DTMF tone "8" through Call.sendDtmf on each tap, without logging the press.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key8ClickListener implements View.OnClickListener
{
	final  Call call;

	Key8ClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("8");
	}

}
