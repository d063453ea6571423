/*
 * Dialpad chat button: it logs the click and hands off to phone.chatOnClick, which does the work
 * itself.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class StartChatListener
    implements android.view.View.OnClickListener
{

    StartChatListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(View view)
    {
		AppCore.getInstance().log(5, "EVENT, phone StartDialpadPage chat onclick");
		phone.chatOnClick();
    }

    final Phone phone;
}
