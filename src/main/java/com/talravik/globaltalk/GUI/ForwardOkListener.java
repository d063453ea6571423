/*
 * Handles OK in the forward-call dialog: a non-blank number goes to the stack engine's forward()
 * with -1 as its first argument and is stored as last_forward_number; a blank entry shows
 * err_msg_15.
 */
package com.talravik.globaltalk.GUI;

import com.lanmelio.mizudroid.sipstack.SipStackApi;
import android.content.DialogInterface;
import android.widget.EditText;

final class ForwardOkListener implements DialogInterface.OnClickListener
{
	final  Call call;
	private final  EditText input;

  ForwardOkListener( Call call, EditText input)
	{
	   this.call = call;
	   this.input = input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		AppCore.getInstance().log(5,"EVENT, " +"call"+ " ForwardCall ok onclick");

		// Trimming means input of only spaces counts as blank and takes the error branch.
		String r = input.getText().toString().trim();
		if(r!=null && r.length()>0)
		{

		if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
		{
			SipStackApi sipStack = PhoneService.instance.sipStack;
			// Forwarding happens only when the stack and its engine exist; last_forward_number is
			// saved either way.
			if(sipStack.stack!=null) sipStack.stack.forward(-1, r);
		}
		AppCore.getInstance().setSetting("last_forward_number", r);
		}
		else call.showToast(call.getResources().getString(R.string.err_msg_15));


	}

}
