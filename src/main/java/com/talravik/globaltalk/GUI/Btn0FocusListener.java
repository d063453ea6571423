// Swaps the 0 key image of Phone between its selected and normal drawable as focus enters or leaves.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn0FocusListener implements View.OnFocusChangeListener
{
	final Phone phone;

	Btn0FocusListener(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Sets the image on phone.button0 rather than on the view argument, so this listener belongs
	 * only on that key or the wrong key's image changes.
	 */
	public final void onFocusChange(View view, boolean hasFocus)
	{
		phone.button0.setImageResource(hasFocus ? R.drawable.btn_0_txt_selected : R.drawable.btn_0_txt);
	}
}
