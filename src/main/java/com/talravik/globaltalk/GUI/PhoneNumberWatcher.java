// Watches Phone's number field: the cursor, hidden while the field is empty, shows once a number is typed.
package com.talravik.globaltalk.GUI;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneNumberWatcher implements TextWatcher
{
	final Phone phone;

	PhoneNumberWatcher(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Called after every change, typed or set by code; the cursor follows the new length, so
	 * deleting the last digit hides it again.
	 */
	public final void afterTextChanged(Editable s)
	{
		// Any exception is logged at level 2 rather than thrown into the editing code.
		try
		{
			phone.numberField.setCursorVisible(s.length() > 0);
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone PhoneNumberWatcher afterTextChanged", e);}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
