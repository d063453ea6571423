/*
 * On tap, shows the Call activity's video hangup button and posts a VideoHideRunnable on a new
 * Handler to hide it 4000 ms later.
 */
package com.talravik.globaltalk.GUI;

import android.os.Handler;
import android.view.View;

final class VideoOnClickListener implements View.OnClickListener
{
	final  Call call;
	VideoOnClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " VideoOnCreate onclick");
		call.hangupVideoButton.setVisibility(View.VISIBLE);
		            		   
		new Handler().postDelayed(new VideoHideRunnable(this),4000);
		   
	}

}
