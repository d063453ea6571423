/*
 * Handles the cancel button of the clear-all-history confirmation by closing the dialog and
 * logging the event, leaving all history untouched.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

final class ClearAllHistoryCancelListener implements DialogInterface.OnClickListener {
	final ChatInboxList chatInboxList;

	ClearAllHistoryCancelListener(ChatInboxList chatInboxList) { this.chatInboxList = chatInboxList; }

	@Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        AppCore.getInstance().log(5, "EVENT, smsinboxlist ClearAllHistory cancel onclick");
    }
}
