// Text watcher of a number or SIP field in AddEditContact: a change marks the row "update" unless it is a new row ("insert").
package com.talravik.globaltalk.GUI;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class fieldFlagWatcher implements TextWatcher
{
	final AddEditContact addEditContact;
	private final TextView flag;

	fieldFlagWatcher(AddEditContact addEditContact, TextView flag)
	{
		this.addEditContact = addEditContact;
		this.flag = flag;
	}

	public final void afterTextChanged(Editable s)
	{
		// Any flag other than insert, including an empty one, becomes update; insert stays, so a
		// new row is saved as new however often it is edited.
		if (!flag.getText().toString().equals("insert")) flag.setText("update");
	}

	/**
	 * Only the text after a change matters, so the other two callbacks do nothing.
	 */
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
