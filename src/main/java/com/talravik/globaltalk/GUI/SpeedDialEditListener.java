/*
 * Saves an edited speed-dial slot from the name and number fields, writing index 2 for the name
 * and index 1 for the number of the list at the given position, then persisting and redrawing that
 * row.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;
import android.widget.EditText;

final class SpeedDialEditListener implements DialogInterface.OnClickListener {
	final SpeedDial speedDial;
	private final EditText nameText;
	private final EditText numberText;
	private final int position;

	SpeedDialEditListener(SpeedDial speeddial, EditText nameText, EditText numberText, int position) { 
		this.speedDial = speeddial;this.nameText = nameText;this.numberText = numberText;this.position = position; 
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String name=nameText.getText().toString().trim();
		String number=numberText.getText().toString().trim();
		if (name==null || name.length()<=0) name="";
		if (number==null || number.length()<=0) number="";
		
		// Only complete or fully empty entries are saved; a name without a number, or the reverse,
		// is dropped without any message.
		if ((name.length()>0 && number.length()>0) || (name.length()<=0 && number.length()<=0))
		{	
			AppCore.speedDials.get(position).set(2, name);
			AppCore.speedDials.get(position).set(1, number);			
			
			AppCore.getInstance().saveSpeedDial(position);
			
			speedDial.refreshRow(position);
		}    			
	}
}
