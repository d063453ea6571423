/*
 * Keeps the image of the phone's button7 key in step with its focus, showing the selected drawable
 * on gaining focus and the plain drawable on losing it.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn7FocusListener
    implements android.view.View.OnFocusChangeListener
{

    Btn7FocusListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            phone.button7.setImageResource(R.drawable.btn_7_txt_selected);
            return;
        } else
        {
            phone.button7.setImageResource(R.drawable.btn_7_txt);
            return;
        }
    }

    final Phone phone;
}
