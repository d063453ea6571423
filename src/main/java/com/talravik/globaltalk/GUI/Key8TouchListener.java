// Dial pad key 8 of Phone: puts "8" on touch down; returns false so that the long click still fires.
package com.talravik.globaltalk.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key8TouchListener implements View.OnTouchListener
{
	final Phone phone;

	Key8TouchListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onTouch(View view, MotionEvent event)
	{
		try
		{
			// Only ACTION_DOWN puts the digit, so a press adds it once however many MOVE or UP
			// events follow. A thrown error is logged, and the event still passes on.
			if (event.getAction() == MotionEvent.ACTION_DOWN) phone.putNumber("8");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone Key8TouchListener onTouch", e);}
		return false;
	}
}
