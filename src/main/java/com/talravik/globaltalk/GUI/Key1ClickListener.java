/*
 * Sends the DTMF tone "1" through Call.sendDtmf on each tap, without logging the press.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key1ClickListener implements View.OnClickListener
{
	final  Call call;

	Key1ClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		call.sendDtmf("1");
	}

}
