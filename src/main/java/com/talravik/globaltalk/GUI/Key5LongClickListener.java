// Long press on dial pad key 5 of Phone: the digit the touch put is taken back and the character picker offers "jkl5".
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key5LongClickListener implements View.OnLongClickListener
{
	final Phone phone;

	Key5LongClickListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onLongClick(View view)
	{
		try
		{
			String s = phone.numberField.getText().toString();
			// The touch listener already put the digit on ACTION_DOWN. It is cut only while it is
			// still the last character, so "3105" becomes "310" before the picker opens.
			if (s.endsWith("5"))
			{
				phone.numberField.setText("");
				phone.numberField.append(s.substring(0, s.length() - 1));
			}
			phone.characterPicker("jkl5");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone Key5LongClickListener onLongClick", e);}
		// Returning true consumes the long press, so no click fires when the finger lifts.
		return true;
	}
}
