package com.talravik.globaltalk.GUI;

import android.view.View;

final class ToggleKeypadRowsListener implements
        android.view.View.OnClickListener
{

    ToggleKeypadRowsListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(View v)
    {
        // Row 1 decides the state: visible (0) hides all four keypad rows (GONE, 8) and shows
        // recents; otherwise the reverse.
        if(phone.dialpadRow1.getVisibility() == 0)
        {
            phone.dialpadRow1.setVisibility(8);
            phone.dialpadRow2.setVisibility(8);
            phone.dialpadRow3.setVisibility(8);
            phone.dialpadRow4.setVisibility(8);
            phone.recentsRow.setVisibility(0);
        } else
        {
            phone.recentsRow.setVisibility(8);
            phone.dialpadRow1.setVisibility(0);
            phone.dialpadRow2.setVisibility(0);
            phone.dialpadRow3.setVisibility(0);
            phone.dialpadRow4.setVisibility(0);
        }
    }

    final Phone phone;
}
