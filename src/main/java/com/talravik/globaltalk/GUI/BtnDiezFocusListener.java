/*
 * Keeps the image of the phone's buttonHash key in step with its focus, switching to the selected
 * drawable on gaining focus and back to the plain drawable on losing it.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class BtnDiezFocusListener
    implements android.view.View.OnFocusChangeListener
{

    BtnDiezFocusListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            phone.buttonHash.setImageResource(R.drawable.btn_diez_txt_selected);
            return;
        } else
        {
            phone.buttonHash.setImageResource(R.drawable.btn_diez_txt);
            return;
        }
    }

    final Phone phone;
}
