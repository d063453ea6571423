/*
 * Forwards a tap in the recents list to phone.recentOnListItemClick with only the row position, so
 * the id and views are not passed on.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.AdapterView;

final class PhoneItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    PhoneItemClickListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onItemClick(AdapterView av, View vv, int pos, long id)
    {
		phone.recentOnListItemClick(pos);
    }

    final Phone phone;
}
