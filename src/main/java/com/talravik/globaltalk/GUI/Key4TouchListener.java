// Dial pad key 4 of Phone: puts "4" on touch down; returns false so that the long click still fires.
package com.talravik.globaltalk.GUI;

import android.view.MotionEvent;
import android.view.View;

final class Key4TouchListener implements View.OnTouchListener
{
	final Phone phone;

	Key4TouchListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onTouch(View view, MotionEvent event)
	{
		try
		{
			// Only ACTION_DOWN puts the digit, so a press adds it once however many MOVE or UP
			// events follow. A thrown error is logged, and the event still passes on.
			if (event.getAction() == MotionEvent.ACTION_DOWN) phone.putNumber("4");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone Key4TouchListener onTouch", e);}
		return false;
	}
}
