/*
 * Confirms a six-checkbox multiple-choice dialog. It collects a number from -1 to 4 for each
 * checked box into a comma-separated list. It then stores the list under the parent's editKey,
 * together with its edit label, type, hint and extra, and clears those edit fields.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class SettingsMultiCheckOkListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new multiple choice confirmation listener.
	 */
	SettingsMultiCheckOkListener(final Settings parent, final CheckBox optionBox1, final CheckBox optionBox2,
	    final CheckBox optionBox3, final CheckBox optionBox4, final CheckBox optionBox5, final CheckBox optionBox6) {
		settings = parent;
		this.optionBox1 = optionBox1;
		this.optionBox2 = optionBox2;
		this.optionBox3 = optionBox3;
		this.optionBox4 = optionBox4;
		this.optionBox5 = optionBox5;
		this.optionBox6 = optionBox6;
	}

	public @Override void onClick(final DialogInterface dialog, final int which) {
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 15 ok");
		// The result is built from empty, so with no box checked it stays empty and the trim below
		// throws StringIndexOutOfBoundsException before anything is stored.
		settings.editValue = "";
		// Boxes map in order to -1, 0, 1, 2, 3 and 4, and only checked boxes add a value; with
		// boxes 1 and 4 checked the string is "-1,2," before trimming, then "-1,2".
		if(this.optionBox1.isChecked()) settings.editValue+="-1,";
		if(this.optionBox2.isChecked()) settings.editValue+="0,";
		if(this.optionBox3.isChecked()) settings.editValue+="1,";
		if(this.optionBox4.isChecked()) settings.editValue+="2,";
		if(this.optionBox5.isChecked()) settings.editValue+="3,";
		if(this.optionBox6.isChecked()) settings.editValue+="4,";
		// drop the trailing comma
		settings.editValue = settings.editValue.substring(0,settings.editValue.length()-1);
		// The stored entry replaces any earlier entry under editKey.
		AppCore.settingsMap.put(settings.editKey, Settings.buildEntry(settings.editValue, settings.editLabel, settings.editType, settings.editHint, settings.editExtra));
    	settings.editKey = ""; settings.editValue = ""; settings.editLabel = ""; settings.editHint = ""; settings.editExtra = ""; settings.editType = "";
	}
	
	/**
	 * The parent Settings.
	 */
	final Settings settings;
		
	private final CheckBox optionBox1;
	private final CheckBox optionBox2;
	private final CheckBox optionBox3;
	private final CheckBox optionBox4;
	private final CheckBox optionBox5;
	private final CheckBox optionBox6;
}
