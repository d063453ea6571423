/*
 * Calls addVideo on the Call activity when tapped, after logging the tap as the add/stop video
 * button.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class StopVideoClickListener implements View.OnClickListener
{
	final  Call call;
	StopVideoClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity addstopvideo onclick");
		   call.addVideo();
	}

}
