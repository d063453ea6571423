/*
 * A SimpleAdapter fixed to the settings_row layout; the caller's data list and from/to arrays
 * decide which values fill which views.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

public final class SettingsAdapter extends SimpleAdapter {

	    public SettingsAdapter(Context context, List data,
	            String[] from, int[] to) {
	        super(context, data, R.layout.settings_row, from, to);	      
	    }
	}
