/*
 * A SimpleAdapter fixed to the accounts_row layout; each key in the string array fills the view id
 * at the same index.
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;

public final class AccountsRowAdapter extends SimpleAdapter
{

	public AccountsRowAdapter(Context paramContext, List paramList, String[] paramArrayOfString, int[] paramArrayOfInt)
	{
		super(paramContext, paramList, R.layout.accounts_row, paramArrayOfString, paramArrayOfInt);
	}
}
