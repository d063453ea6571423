/*
 * Swaps the image of the phone's button6 key with its focus: the selected drawable while the key
 * holds focus, and the plain drawable once focus leaves it.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class Btn6FocusListener implements View.OnFocusChangeListener
{
    final Phone phone;

    Btn6FocusListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            phone.button6.setImageResource(R.drawable.btn_6_txt_selected);
            return;
        } else
        {
            phone.button6.setImageResource(R.drawable.btn_6_txt);
            return;
        }
    }
}
