/*
 * Keeps the image of the phone's button8 key in step with its focus, showing the selected drawable
 * on gaining focus and the plain drawable on losing it.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn8FocusListener implements
        android.view.View.OnFocusChangeListener
{

    Btn8FocusListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            phone.button8.setImageResource(R.drawable.btn_8_txt_selected);
            return;
        } else
        {
            phone.button8.setImageResource(R.drawable.btn_8_txt);
            return;
        }
    }

    final Phone phone;
}
