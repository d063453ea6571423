/*
 * Long-press handler for call log rows that passes the pressed row's position to
 * CallLogList.showOptions.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.AdapterView;

final class CallLogItemLongClickListener implements
        android.widget.AdapterView.OnItemLongClickListener

{
    final CallLogList list;

    CallLogItemLongClickListener(CallLogList list)

    {
        this.list = list;
    }

    public final boolean onItemLongClick(AdapterView adapterview, View view, int position,
            long id)

    {
        list.showOptions(position);
        // Returning true marks the long press as consumed, so no ordinary item click follows it.
        return true;
    }
}
