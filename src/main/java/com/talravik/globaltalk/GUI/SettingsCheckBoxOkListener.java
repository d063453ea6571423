/*
 * Confirms a nine-checkbox options dialog by turning the boxes into a comma-separated string of 0
 * and 1 flags and storing it in the shared AppCore settings map. It works on the edit state held
 * in the parent Settings. editKey, editLabel, editType, editHint and editExtra must already
 * describe the setting being edited when OK is pressed. All six edit fields are cleared once the
 * entry is stored.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class SettingsCheckBoxOkListener implements DialogInterface.OnClickListener {
	/**
	 * Constructs a new checkbox options confirmation listener.
	 */
	SettingsCheckBoxOkListener(final Settings parent, final CheckBox optionBox1, final CheckBox optionBox2,
	    final CheckBox optionBox3, final CheckBox optionBox4, final CheckBox optionBox5, final CheckBox optionBox6,
	    final CheckBox optionBox7, final CheckBox optionBox8, final CheckBox optionCheckNoise) {
		settings = parent;
		this.optionBox1 = optionBox1;
		this.optionBox2 = optionBox2;
		this.optionBox3 = optionBox3;
		this.optionBox4 = optionBox4;
		this.optionBox5 = optionBox5;
		this.optionBox6 = optionBox6;
		this.optionBox7 = optionBox7;
		this.optionBox8 = optionBox8;
		this.optionCheckNoise = optionCheckNoise;
	}

	public @Override void onClick(final DialogInterface dialog, final int which) {
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 14 ok");
		// Starting from an empty string keeps flags from an earlier edit out of the result.
		settings.editValue = "";
		// Each of the first eight boxes adds one digit and a comma, in box order; with boxes 1 and
		// 3 checked and the rest clear, this part builds "1,0,1,0,0,0,0,0,".
		if(this.optionBox1.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox2.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox3.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox4.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox5.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox6.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox7.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		if(this.optionBox8.isChecked()) settings.editValue+="1,"; else settings.editValue+="0,";
		// The last flag has no trailing comma, so the string always holds nine flags and eight
		// commas, for example "1,0,1,0,0,0,0,0,1".
		if(this.optionCheckNoise.isChecked()) settings.editValue+="1"; else settings.editValue+="0";
		// The new entry replaces whatever was stored under editKey, combining the flag string with
		// the label, type, hint and extra taken from the parent.
		AppCore.settingsMap.put(settings.editKey, Settings.buildEntry(settings.editValue, settings.editLabel, settings.editType, settings.editHint, settings.editExtra));
		// The shared edit fields are reset to empty only after the entry has been built from them.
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
	private final CheckBox optionBox7;
	private final CheckBox optionBox8;
	private final CheckBox optionCheckNoise;
}
