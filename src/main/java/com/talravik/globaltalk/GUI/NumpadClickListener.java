/*
 * Shows or hides the in-call numeric keypad on tap by calling showHideNumpad on the Call activity,
 * after logging.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class NumpadClickListener implements View.OnClickListener
{
	final  Call call;
	NumpadClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity numpad onclick");
		   call.showHideNumpad();
	}

}
