// Swaps the 2 key image of Phone between its selected and normal drawable as focus enters or leaves.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn2FocusListener implements View.OnFocusChangeListener
{
	final Phone phone;

	Btn2FocusListener(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Sets the image on phone.button2 rather than on the view argument, so this listener belongs
	 * only on that key or the wrong key's image changes.
	 */
	public final void onFocusChange(View view, boolean hasFocus)
	{
		phone.button2.setImageResource(hasFocus ? R.drawable.btn_2_txt_selected : R.drawable.btn_2_txt);
	}
}
