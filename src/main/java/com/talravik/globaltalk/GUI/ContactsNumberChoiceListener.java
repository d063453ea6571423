// Number chooser of ContactsList when a picked contact has several numbers or SIP addresses.
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

/**
 * ContactsList builds this with the same array it gave the dialog as items, so which indexes
 * numbers directly. The contact name is passed on unchanged together with the chosen entry.
 */
final class ContactsNumberChoiceListener implements DialogInterface.OnClickListener
{
	final ContactsList contactsList;
	private final String name;
	private final String[] numbers;

	ContactsNumberChoiceListener(ContactsList contactsList, String name, String[] numbers)
	{
		this.contactsList = contactsList;
		this.name = name;
		this.numbers = numbers;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		contactsList.numberPicked(name, numbers[which]);
	}
}
