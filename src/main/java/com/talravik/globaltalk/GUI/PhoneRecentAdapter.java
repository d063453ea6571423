/*
 * A SimpleAdapter bound to the phone_recent_row layout, where params names the map keys read from
 * each data entry and ids the views they fill.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

public final class PhoneRecentAdapter extends SimpleAdapter
{
    public PhoneRecentAdapter(Context context, List data, String [] params, int [] ids)
    {
        super(context, data, R.layout.phone_recent_row, params, ids);
    }
}
