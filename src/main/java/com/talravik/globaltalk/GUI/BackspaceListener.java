/*
 * Handles the dialpad backspace click: a short vibration, then the number field loses its last
 * character, while an empty field is left as is and any failure is only logged.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class BackspaceListener
    implements android.view.View.OnClickListener
{

    BackspaceListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(View view)
    {
		AppCore.getInstance().log(5, "EVENT, phone StartDialpadPage backspace onclick");
		try{
			phone.vibrator.vibrate(50L);
			String num = phone.numberField.getText().toString().trim();
			if( num!= null && num.length() > 0)
			{
				num = num.substring(0, num.length()-1);
				// The field is cleared and refilled with the shortened text, so for example "1234"
				// becomes "123".
				phone.numberField.setText("");
				phone.numberField.append(num);
			}
		} catch (Throwable e)
		{
			AppCore.getInstance().log(2, "btn_backspaceferwstrt", e);
		};
    }

    final Phone phone;
}
