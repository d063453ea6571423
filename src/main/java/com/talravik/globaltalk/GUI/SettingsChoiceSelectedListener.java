/*
 * Handles the choice spinner of a Settings dialog. After the first selection, the picked entry of
 * values is written to AppCore.settingsMap under the key held in the Settings current* fields, and
 * those fields are then cleared. One tunneling choice instead opens the tunneling settings and
 * closes the dialog.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class SettingsChoiceSelectedListener implements AdapterView.OnItemSelectedListener {
	final Settings settings;
	private final String[] values;
	private final AlertDialog dialog;
	
	SettingsChoiceSelectedListener(Settings settings,String[] values,AlertDialog alertdialog) 
	{ 
		this.settings = settings;this.values = values;this.dialog = alertdialog;
	} 

	@Override
	public final void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
	    // The first call comes from the spinner's initial selection, not the user; it is skipped
	    // and only sets ready.
	    if (settings.ready)
	    {
			// Picking "2" for usetunneling when tunneling is unsupported opens the tunneling
			// settings instead of storing the value.
			if (settings.currentKey.equals("usetunneling") && !Settings.isTunnelingSupported() && values[i].equals("2"))
			{
				settings.openTunnelingSettings();
				// The current* fields are left as they are on this path, so they still hold the
				// key being edited.
				dialog.dismiss();
			}
			else
			{
				settings.currentValue = values[i];
		    
				// The entry is rebuilt from the stored label, type, hint and extra, so only the
				// value changes; position i indexes values, so values must follow the spinner's
				// item order.
				AppCore.settingsMap.put(settings.currentKey, Settings.buildEntry(settings.currentValue, settings.currentLabel, settings.currentType, settings.currentHint, settings.currentExtra));
		    
				// cleanup
				settings.currentKey="";settings.currentValue="";settings.currentLabel="";settings.currentHint="";settings.currentExtra="";settings.currentType="";		    
			}
	    }
	    settings.ready=true;
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterview) {}
}
