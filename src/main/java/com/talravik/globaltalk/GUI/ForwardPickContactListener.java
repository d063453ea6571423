/*
 * Lets the user pick a forwarding number from contacts: it sets PhoneService.pickingContact,
 * records "forwardcall" as the pick purpose, starts ContactsList for a result under
 * call.requestForward, then closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class ForwardPickContactListener implements View.OnClickListener
{
	final  Call call;
	private final AlertDialog dialog;
	 
	ForwardPickContactListener( Call call, AlertDialog dialog)
	{
	   this.call = call;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log("EVENT, Call ForwardCall btnPickContact onclick",5);
		PhoneService.pickingContact = true;
		PhoneService.pickContactFor = "forwardcall";
		
		Intent intentContacts = new Intent(Call.instance, ContactsList.class);
		call.startActivityForResult(intentContacts,call.requestForward);
		dialog.cancel();
	}
}
