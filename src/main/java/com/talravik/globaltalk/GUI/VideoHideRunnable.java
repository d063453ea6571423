/*
 * When run, hides the video hangup button of the owning listener's Call activity;
 * VideoOnClickListener posts it after a delay.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class VideoHideRunnable implements Runnable
{
	final VideoOnClickListener owner;
	VideoHideRunnable(VideoOnClickListener listener)
	{
		owner = listener;
	}
	@Override
	public final void run()
	{
		owner.call.hangupVideoButton.setVisibility(View.GONE);
	}
}
