/*
 * Calls the static Call.toggleBluetooth when its button is tapped, after logging the tap; the held
 * Call is not used.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class BluetoothClickListener implements View.OnClickListener
{
	final  Call call;
	BluetoothClickListener( Call call)
	{
		this.call = call;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " StartCallActivity bluetooth onclick");
		   Call.toggleBluetooth();
	}

}
