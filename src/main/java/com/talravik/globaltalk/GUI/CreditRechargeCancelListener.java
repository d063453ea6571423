/*
 * Cancel button of the credit recharge dialog: it closes the dialog and logs the event, sending no
 * recharge request to the server.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class CreditRechargeCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    CreditRechargeCancelListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
		dialog.cancel();
		AppCore.getInstance().log(5, "EVENT, phone CreditRecharge calcel onclick");
    }

    final Phone phone;
}
