// The registration form's cancel button: closes the form.
package com.talravik.globaltalk.GUI;

import android.view.View;

/**
 * Wired to the cancel button of a NewUserReg; a click logs at level 5 and finishes that activity,
 * with no other step.
 */
final class CancelClickListener implements View.OnClickListener
{
	final NewUserReg newUserReg;

	CancelClickListener(NewUserReg newUserReg)
	{
		this.newUserReg = newUserReg;
	}

	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5, "EVENT, newuserreg cancel onclick");
		newUserReg.finish();
	}
}
