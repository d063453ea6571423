// Orders Phone's recents rows [name, number, date, flag, points] by their points, highest first.
package com.talravik.globaltalk.GUI;

import java.util.Comparator;
import java.util.List;

final class RecentsComparator implements Comparator
{
	final Phone phone;

	RecentsComparator(Phone phone)
	{
		this.phone = phone;
	}

	public final int compare(Object a, Object b)
	{
		// The arguments are swapped to give a descending order: 7 points sort before 3.
		// Integer.compare avoids the overflow a subtraction could hit.
		return Integer.compare(points(b), points(a));
	}

	private static int points(Object row)
	{
		try
		{
			// A row with fewer than five items, or a non-numeric [4], is logged and scores 0.
			return Integer.parseInt((String)((List)row).get(4));
		} catch (Throwable e) {AppCore.getInstance().log(3, "phone RecentsComparator points", e);}
		return 0;
	}
}
