/*
 * Lets the user pick a conference number from contacts: it sets PhoneService.pickingContact,
 * records "transfer" as the pick purpose, starts ContactsList for a result under
 * call.requestTransfer, then closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

final class ConferencePickContactListener implements View.OnClickListener
{
	final  Call call;
	private final AlertDialog dialog;
	 
	ConferencePickContactListener( Call call, AlertDialog dialog)
	{
	   this.call = call;
		this.dialog = dialog;
	}
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log("EVENT, Call Conference btnPickContact onclick",5);
		PhoneService.pickingContact = true;
		PhoneService.pickContactFor = "transfer";
		
		Intent intentContacts = new Intent(Call.instance, ContactsList.class);
		call.startActivityForResult(intentContacts,call.requestTransfer);
		dialog.cancel();
	}
}
