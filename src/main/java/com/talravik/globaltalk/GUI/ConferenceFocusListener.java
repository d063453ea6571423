/*
 * Keeps the on-screen keyboard visible in the conference dialog when its number field gains focus
 * while empty or holding only spaces. Once the field has text, focus changes leave the input mode
 * as it is.
 */
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

final class ConferenceFocusListener implements View.OnFocusChangeListener
{
	final  Call call;
	private final AlertDialog dialog;
	private final  EditText input;

		ConferenceFocusListener( Call call, EditText input, AlertDialog dialog)
	{
		   this.call = call;
		   this.input = input;
		   this.dialog = dialog;
	}
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && (input.getText()==null || input.getText().toString().trim().length()<=0))
		{
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

}
