package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;

final class ConferenceInterconnectListener implements View.OnClickListener
{
	final  Call call;
	private final AlertDialog dialog;

	ConferenceInterconnectListener( Call call, AlertDialog dialog)
	{
	   this.call = call;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5,"EVENT, " +"call"+ " Conference interconnect onclick");
		// Passes an empty string to conference(), where the OK button passes the typed number; the dialog
		// then closes.
		if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.conference("");
		dialog.cancel();
	}
}
