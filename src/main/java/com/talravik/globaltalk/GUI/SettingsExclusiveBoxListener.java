/*
 * Click handler for box 1 of a six-checkbox group in which box 1 excludes every other box. After
 * each click at least one box is still checked.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.CheckBox;

final class SettingsExclusiveBoxListener implements View.OnClickListener {
	/**
	 * Constructs a new exclusive option checkbox listener.
	 */
	SettingsExclusiveBoxListener(final Settings parent, final CheckBox optionBox1, final CheckBox optionBox2,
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
		AppCore.getInstance().log(5, "EVENT, settings onListItemClick 17 none");
		// Checking box 1 clears all five other boxes. With box 1 checked and box 4 also set, for
		// instance, box 4 ends up clear.
		if(this.optionBox1.isChecked()){this.optionBox2.setChecked(false);this.optionBox3.setChecked(false);this.optionBox4.setChecked(false);this.optionBox5.setChecked(false);this.optionBox6.setChecked(false);}
		// When boxes 1 and 3 to 6 are all clear, box 2 is checked as the fallback, so unchecking
		// box 1 alone leaves box 2 selected.
		if(!(this.optionBox1.isChecked() || this.optionBox3.isChecked() || this.optionBox4.isChecked() || this.optionBox5.isChecked() || this.optionBox6.isChecked()))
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
