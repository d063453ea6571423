/*
 * Negative-button handler of the clear call log dialog that closes it and logs the choice, leaving
 * PhoneService.callLog and the saved file untouched.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class ClearCallLogCancelListener implements
        android.content.DialogInterface.OnClickListener {

    final CallLogList list;

    ClearCallLogCancelListener(CallLogList list)

    {
        this.list = list;
    }

    public final void onClick(DialogInterface dialoginterface, int i)

    {
        dialoginterface.cancel();
        AppCore.getInstance().log(5,
                "EVENT, calloglist ClearCallLog cancel onclick");
    }
}
