package com.talravik.globaltalk.GUI;

import android.view.View;

final class KeyStarClickListener implements View.OnClickListener
{
	final  Call call;

	KeyStarClickListener( Call listener)
	{
		this.call = listener;
	}
	@Override
	public final void onClick(View v)
	{
		// Sends DTMF "*" as a one-character string through Call.
		call.sendDtmf("*");
	}

}
