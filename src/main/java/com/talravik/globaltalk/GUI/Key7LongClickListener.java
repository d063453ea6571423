// Long press on dial pad key 7 of Phone: the digit the touch put is taken back and the character picker offers "pqrs7".
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key7LongClickListener implements View.OnLongClickListener
{
	final Phone phone;

	Key7LongClickListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onLongClick(View view)
	{
		try
		{
			String s = phone.numberField.getText().toString();
			// The touch listener already put the digit on ACTION_DOWN. It is cut only while it is
			// still the last character, so "4157" becomes "415" before the picker opens with its
			// four letters.
			if (s.endsWith("7"))
			{
				phone.numberField.setText("");
				phone.numberField.append(s.substring(0, s.length() - 1));
			}
			phone.characterPicker("pqrs7");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone Key7LongClickListener onLongClick", e);}
		// Returning true consumes the long press, so no click fires when the finger lifts.
		return true;
	}
}
