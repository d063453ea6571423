/*
 * Ends the call when the video hangup button is tapped: it logs the tap as hangupvideo, then calls
 * hangupCall.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class HangupVideoClickListener implements View.OnClickListener
{
	final  Call call;
	HangupVideoClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity hangupvideo onclick");
		   call.hangupCall();
	}

}
