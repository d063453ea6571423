/*
 * Answers an incoming call when its button is tapped: logs the tap, sets PhoneService.acceptTime
 * 100 ms ahead, then asks the Call activity to accept.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

import com.lanmelio.mizudroid.sipstack.SipConfig;

final class AcceptClickListener implements View.OnClickListener
{
	final  Call call;

	AcceptClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity accept onclick");
		   // acceptTime is set to 100 ms past SipConfig.now() before acceptCall runs.
		   PhoneService.acceptTime =  SipConfig.now() + 100;
		   call.acceptCall();
		
	}

}
