package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key5ClickListener implements View.OnClickListener
{
	final  Call call;

	Key5ClickListener( Call listener)
	{
		this.call = listener;
	}
	@Override
	public final void onClick(View v)
	{
		// Sends DTMF "5" as a one-character string through Call.
		call.sendDtmf("5");
	}

}
