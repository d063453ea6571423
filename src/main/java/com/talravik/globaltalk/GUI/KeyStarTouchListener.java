// Dial pad key * of Phone: puts "*" on touch down; returns false so that the long click still fires.
package com.talravik.globaltalk.GUI;

import android.view.MotionEvent;
import android.view.View;

final class KeyStarTouchListener implements View.OnTouchListener
{
	final Phone phone;

	KeyStarTouchListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onTouch(View view, MotionEvent event)
	{
		try
		{
			// Only ACTION_DOWN puts the sign, so a press adds it once however many MOVE or UP
			// events follow. A thrown error is logged, and the event still passes on to other
			// handlers.
			if (event.getAction() == MotionEvent.ACTION_DOWN) phone.putNumber("*");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone KeyStarTouchListener onTouch", e);}
		return false;
	}
}
