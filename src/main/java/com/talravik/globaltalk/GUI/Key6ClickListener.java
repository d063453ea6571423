/*
 * Sends the DTMF tone "6" through Call.sendDtmf on each tap, without logging the press.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key6ClickListener implements View.OnClickListener
{
	final  Call call;

	Key6ClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("6");
	}

}
