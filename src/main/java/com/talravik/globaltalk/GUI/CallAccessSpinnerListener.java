/*
 * Copies the spinner's chosen entry from the numbers array given at construction into
 * phone.callAccess, the value the save listener later stores and dials.
 */
package com.talravik.globaltalk.GUI;

import android.view.View;
import android.widget.AdapterView;

final class CallAccessSpinnerListener
    implements android.widget.AdapterView.OnItemSelectedListener
{

    CallAccessSpinnerListener(Phone phone, String as[])
    {
        super();
        this.phone = phone;
        numbers = as;
    }

    public final void onItemSelected(AdapterView parent, View v, int position, long id)
    {
        AppCore.getInstance().log(5, "EVENT, phone CallAccessNumber spinner onitemselected");
        // While callAccessPending is false a selection is ignored and only sets the flag; after
        // that each pick, e.g. position 2, copies numbers[2].
        if( phone.callAccessPending)
            phone.callAccess = numbers[position];
        phone.callAccessPending = true;
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }

    private final String numbers[];
    final Phone phone;
}
