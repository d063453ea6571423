/*
 * Saves the accept-video checkbox state on each tap, storing the string "true" or "false" under
 * the video_accept_checkbox setting through AppCore.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class AcceptVideoCheckListener implements View.OnClickListener
{
	final  Call call;
	AcceptVideoCheckListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity acceptvideo onclick");
			if(call.acceptVideoCheckBox.isChecked()) AppCore.getInstance().setSetting("video_accept_checkbox","true");
			else AppCore.getInstance().setSetting("video_accept_checkbox","false");
	}

}
