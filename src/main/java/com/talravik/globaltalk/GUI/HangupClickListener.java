/*
 * Ends the call when the hangup button is tapped, logging the tap and then calling hangupCall on
 * the Call activity.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class HangupClickListener implements View.OnClickListener
{
	final  Call call;

	HangupClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity hangup onclick");
		   call.hangupCall();
	}

}
