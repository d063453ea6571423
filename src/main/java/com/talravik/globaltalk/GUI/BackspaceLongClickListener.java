// Long press on Phone's backspace key: clears the number field.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class BackspaceLongClickListener implements View.OnLongClickListener
{
	final Phone phone;

	BackspaceLongClickListener(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Returns true even when the body throws, so the long press is always consumed; the 50 ms
	 * vibration runs before the field is cleared.
	 */
	public final boolean onLongClick(View view)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, phone StartDialpadPage backspace onlongclick");
			phone.vibrator.vibrate(50L);
			// An empty text clears the whole number at once, not one digit.
			phone.numberField.setText("");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone BackspaceLongClickListener onLongClick", e);}
		return true;
	}
}
