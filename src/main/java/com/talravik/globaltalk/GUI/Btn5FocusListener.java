// Swaps the 5 key image of Phone between its selected and normal drawable as focus enters or leaves.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn5FocusListener implements View.OnFocusChangeListener
{
	final Phone phone;

	Btn5FocusListener(Phone phone)
	{
		this.phone = phone;
	}

	/**
	 * Sets the image on phone.button5, not on the view passed in, so attaching this to any other
	 * key would change the 5 key's image instead.
	 */
	public final void onFocusChange(View view, boolean hasFocus)
	{
		phone.button5.setImageResource(hasFocus ? R.drawable.btn_5_txt_selected : R.drawable.btn_5_txt);
	}
}
