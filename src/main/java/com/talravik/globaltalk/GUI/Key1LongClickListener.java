// Long press on dial pad key 1 of Phone: the digit the touch put is taken back and the character picker offers "1.@_-".
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Key1LongClickListener implements View.OnLongClickListener
{
	final Phone phone;

	Key1LongClickListener(Phone phone)
	{
		this.phone = phone;
	}

	public final boolean onLongClick(View view)
	{
		try
		{
			String s = phone.numberField.getText().toString();
			// The touch listener already put the digit on ACTION_DOWN. It is cut only while it is
			// still the last character, so "5551" becomes "555" before the picker opens with the
			// symbols.
			if (s.endsWith("1"))
			{
				phone.numberField.setText("");
				phone.numberField.append(s.substring(0, s.length() - 1));
			}
			phone.characterPicker("1.@_-");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone Key1LongClickListener onLongClick", e);}
		// Returning true consumes the long press, so no click fires when the finger lifts.
		return true;
	}
}
