package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class ForwardOkListener implements DialogInterface.OnClickListener
{
	final  Call call;
	private final  EditText input;

  ForwardOkListener( Call listener, EditText input)
	{
	   this.call = listener;
	   this.input = input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		AppCore.getInstance().log(5,"EVENT, " +"call"+ " ForwardCall ok onclick");

		// Input is trimmed, so spaces alone count as empty and show err_msg_15.
		String r = input.getText().toString().trim();
		if(r!=null && r.length()>0)
		{

		if(PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
		{
			com.lanmelio.mizudroid.sipstack.ax sipStack = PhoneService.instance.sipStack;
			// Forwarding happens only when the stack and its a field exist; last_forward_number is
			// saved either way.
			if(sipStack.a!=null) sipStack.a.e(-1, r);
		}
		AppCore.getInstance().setParameter("last_forward_number", r);
		}
		else call.showToast(call.getResources().getString(R.string.err_msg_15));


	}

}
