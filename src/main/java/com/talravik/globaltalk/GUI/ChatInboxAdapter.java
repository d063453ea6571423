/*
 * Adapts a list of string-keyed maps to inbox rows, always inflating chat_inbox_row and binding
 * the given keys to the given view ids.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public final class ChatInboxAdapter extends SimpleAdapter {
    public ChatInboxAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
        super(context, data, R.layout.chat_inbox_row, from, to);    }
}
