// Swaps the 4 key image of Phone between its selected and normal drawable as focus enters or leaves.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn4FocusListener implements View.OnFocusChangeListener
{
	final Phone phone;

	Btn4FocusListener(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Sets the image on phone.button4 rather than on the view argument, so this listener belongs
	 * only on that key or the wrong key's image changes.
	 */
	public final void onFocusChange(View view, boolean hasFocus)
	{
		phone.button4.setImageResource(hasFocus ? R.drawable.btn_4_txt_selected : R.drawable.btn_4_txt);
	}
}
