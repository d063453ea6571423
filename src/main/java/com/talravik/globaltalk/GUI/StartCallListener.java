/*
 * Dialpad call button: it logs the click and hands off to phone.callOnClick(false), which does the
 * dialling itself.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;

final class StartCallListener
    implements android.view.View.OnClickListener
{

    StartCallListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(View view)
    {
        AppCore.getInstance().log(5, "EVENT, phone StartDialpadPage call onclick");
        phone.callOnClick(false);
    }

    final Phone phone;
}
