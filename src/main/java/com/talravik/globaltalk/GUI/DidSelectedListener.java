// DID spinner of Phone (brand 39): skips the spinner's first, programmatic selection, then marks the chosen DID used and the others unused.
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.AdapterView;

final class DidSelectedListener implements AdapterView.OnItemSelectedListener
{
	final Phone phone;

	DidSelectedListener(Phone phone)
	{
		this.phone = phone;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, phone DidList onitemselected " + position);
			// While suppressSelection is false, a callback only sets it to true and changes
			// nothing, so exactly one selection event is ignored.
			if (!phone.suppressSelection)
			{
				phone.suppressSelection = true;
				return;
			}
			// Every other DID is marked "0" first and the chosen one "1" last. With three DIDs and
			// position 1, the calls are (0,"0"), (2,"0"), then (1,"1").
			for (int i = 0; i < AppCore.didList.size(); i++)
			{
				if (i != position) Phone.setUsedDid(i, "0");
			}
			Phone.setUsedDid(position, "1");
		} catch (Throwable e) {AppCore.getInstance().log(2, "phone DidSelectedListener onItemSelected", e);}
	}

	public final void onNothingSelected(AdapterView parent)
	{
	}
}
