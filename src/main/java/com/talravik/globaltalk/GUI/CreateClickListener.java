// The registration form's create button: validates and sends the form.
package com.talravik.globaltalk.GUI;

import android.view.View;

final class CreateClickListener implements View.OnClickListener
{
	final NewUserReg newUserReg;

	CreateClickListener(NewUserReg newUserReg)
	{
		this.newUserReg = newUserReg;
	}

	/**
	 * Logs the tap, then hands all the work to NewUserReg.submit. The listener keeps no state
	 * beyond the form it was built with.
	 */
	@Override
	public final void onClick(View v)
	{
		AppCore.getInstance().log(5, "EVENT, newuserreg create onclick");
		newUserReg.submit();
	}
}
