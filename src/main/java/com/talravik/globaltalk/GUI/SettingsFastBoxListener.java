/*
 * Click handler for box 1 of a six-checkbox group. It stops boxes 2 and 3 from staying checked
 * alongside box 1. It also checks box 2 whenever nothing else in the group is checked.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.CheckBox;

final class SettingsFastBoxListener implements View.OnClickListener {
	/**
	 * Constructs a new exclusive option checkbox listener.
	 */
	SettingsFastBoxListener(final Settings parent, final CheckBox optionBox1, final CheckBox optionBox2,
	    final CheckBox optionBox3, final CheckBox optionBox4, final CheckBox optionBox5, final CheckBox optionBox6) {
		settings = parent;
		this.optionBox1 = optionBox1;
		this.optionBox2 = optionBox2;
		this.optionBox3 = optionBox3;
		this.optionBox4 = optionBox4;
		this.optionBox5 = optionBox5;
		this.optionBox6 = optionBox6;
	}

	public @Override void onClick(final View v) {
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 20 fast");
		// Only boxes 2 and 3 are cleared here; boxes 4 to 6 may remain checked together with box
		// 1.
		if(this.optionBox1.isChecked()){this.optionBox2.setChecked(false);this.optionBox3.setChecked(false);}
		// The order of the checks does not matter: box 2 is set only if boxes 1, 3, 4, 5 and 6 are
		// all unchecked, e.g. right after box 1 is turned off alone.
		if(!(this.optionBox3.isChecked() || this.optionBox4.isChecked() || this.optionBox5.isChecked() || this.optionBox1.isChecked() || this.optionBox6.isChecked()))
			{this.optionBox2.setChecked(true);}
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
