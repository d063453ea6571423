/*
 * Handles OK in the conference dialog: a non-blank number goes to the SIP stack's conference() and
 * is stored as last_conference_number, and a blank entry shows err_msg_15.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class ConferenceOkListener implements DialogInterface.OnClickListener
{
	final  Call call;
	private final  EditText input;

		ConferenceOkListener( Call call, EditText input)
	{
	   this.call = call;
	   this.input = input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		AppCore.getInstance().log(5,"EVENT, " +"call"+ " Conference ok onclick");

		// Trimming means input of only spaces counts as blank and takes the error branch.
		String r = input.getText().toString().trim();
		if(r!=null && r.length()>0)
		{
		// The stack's conference() is called only when the service and stack exist; last_conference_number
		// is saved either way.
		if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.conference(r);
		AppCore.getInstance().setSetting("last_conference_number", r);
		}
		else call.showToast(call.getResources().getString(R.string.err_msg_15));


	}

}
