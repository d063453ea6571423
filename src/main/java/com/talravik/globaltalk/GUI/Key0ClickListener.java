package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key0ClickListener implements View.OnClickListener
{
	final  Call call;

	Key0ClickListener( Call listener)
	{
		this.call = listener;
	}
	@Override
	public final void onClick(View v)
	{
		// Sends DTMF "0" as a one-character string through Call.
		call.sendDtmf("0");
	}

}
