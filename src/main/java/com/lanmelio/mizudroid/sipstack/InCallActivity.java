/*
 * Keeps the in-call screen usable by showing it over the lock screen, waking and holding the
 * display on, and hiding its content while something is close to the proximity sensor. onCreate
 * registers this activity as the sensor listener and onDestroy unregisters it, so onSensorChanged
 * runs only between those two calls. Each handler catches its own exceptions and logs them at
 * level 2 instead of letting them escape.
 */
package com.lanmelio.mizudroid.sipstack;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talravik.globaltalk.GUI.AppCore;

public class InCallActivity extends Activity implements SensorEventListener
{

	private SensorManager sensorManager;
	private Sensor proximitySensor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			// From here on the activity receives proximity readings through onSensorChanged.
			sensorManager.registerListener(this, proximitySensor,SensorManager.SENSOR_DELAY_NORMAL);
			// These window flags let the screen appear above the keyguard, turn the display on and
			// keep it on while this activity is showing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		catch (Exception e)
		{
			// An exception skips every later step, so a failure while registering the sensor also
			// leaves the window flags unset.
			AppCore.getInstance().log(2, "InCallActivity onCreate",e);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			super.onDestroy();
			// If onCreate failed before sensorManager was assigned, this throws
			// NullPointerException, which is caught and logged.
			sensorManager.unregisterListener(this);
		}
		catch (Exception e)
		{
			AppCore.getInstance().log(2, "InCallActivity onDestroy",e);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			Window window = this.getWindow();
			// The flags are edited on this attributes object and take effect only when
			// setAttributes runs below.
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			// This is the root of the activity's layout. If the content frame has no child, view
			// is null and setVisibility throws, which the catch logs.
			View view = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);

			float[] values = event.values;
			// A reading counts as far when it is above 4 or at the sensor's maximum range. Many
			// sensors report only 0 or their maximum, so with a maximum of 1.0 a reading of 1.0 is
			// far through the second test, and 0 is near.
			if (values[0] > 4.0F || values[0] >= proximitySensor.getMaximumRange())
			{
				// nothing near
				AppCore.getInstance().log(5, "EVENT,proximity on");

				// Only the fullscreen bit is cleared; every other flag, including the ones set in
				// onCreate, stays as it was.
				lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				// detected something near
				AppCore.getInstance().log(5, "EVENT,proximity off");

				lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
				view.setVisibility(View.INVISIBLE);
			}

			window.setAttributes(lp);
		}
		catch (Exception e)
		{
			AppCore.getInstance().log(2, "InCallActivity onSensorChanged",e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

}
