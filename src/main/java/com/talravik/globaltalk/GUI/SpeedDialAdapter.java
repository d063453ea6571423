/*
 * A SimpleAdapter fixed to the speed_dial_row layout; the caller's data list and from/to arrays
 * decide which values fill which views.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

public final class SpeedDialAdapter extends SimpleAdapter {
    public SpeedDialAdapter(Context context, List data,
            String[] from, int[] to) {
    	
        super(context, data, R.layout.speed_dial_row, from, to);  
    }
}
