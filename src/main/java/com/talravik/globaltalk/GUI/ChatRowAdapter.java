/*
 * SimpleAdapter for chat messages whose rows always use the chat_row layout, so callers pass only
 * data, keys and target view ids.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

//######################################################################
//### ChatRowAdapter
//######################################################################

public final class ChatRowAdapter extends SimpleAdapter {
    public ChatRowAdapter(Context context, List list, String as[],
            int ai[])

    {
        super(context, list, R.layout.chat_row, as, ai);
    }
}
