/*
 * Switches the dialpad area between the four keypad rows and the recents row, so after each click
 * either the keypad or the recents row is shown.
 */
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
        // Row 1 decides the state: visible hides all four keypad rows and shows recents;
        // otherwise the reverse.
        if(phone.dialpadRow1.getVisibility() == View.VISIBLE)
        {
            // All four rows are hidden together so they stay in step, because the next click tests
            // only row 1 to decide the direction.
            phone.dialpadRow1.setVisibility(View.GONE);
            phone.dialpadRow2.setVisibility(View.GONE);
            phone.dialpadRow3.setVisibility(View.GONE);
            phone.dialpadRow4.setVisibility(View.GONE);
            phone.recentsRow.setVisibility(View.VISIBLE);
        } else
        {
            // This mirrors the branch above, and it also runs if row 1 is INVISIBLE rather than
            // GONE.
            phone.recentsRow.setVisibility(View.GONE);
            phone.dialpadRow1.setVisibility(View.VISIBLE);
            phone.dialpadRow2.setVisibility(View.VISIBLE);
            phone.dialpadRow3.setVisibility(View.VISIBLE);
            phone.dialpadRow4.setVisibility(View.VISIBLE);
        }
    }

    final Phone phone;
}
