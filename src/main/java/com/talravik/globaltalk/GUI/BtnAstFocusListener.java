/*
 * Keeps the image of the phone's buttonStar key in step with its focus, showing the selected
 * drawable on gaining focus and the plain drawable on losing it.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class BtnAstFocusListener
    implements android.view.View.OnFocusChangeListener
{

    BtnAstFocusListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onFocusChange(View view, boolean hasFocus)
    {
        if(hasFocus)
        {
            phone.buttonStar.setImageResource(R.drawable.btn_ast_txt_selected);
            return;
        } else
        {
            phone.buttonStar.setImageResource(R.drawable.btn_ast_txt);
            return;
        }
    }

    final Phone phone;
}
