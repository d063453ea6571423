/*
 * Handles a pick in the "more" list: the chosen index is read straight into AppCore.addons, so the
 * dialog items must line up with that list. An entry whose label equals the kc_sign_out string
 * closes Phone; any other entry opens its value as a URL, titled with its label.
 */
package com.talravik.globaltalk.GUI;

import android.content.DialogInterface;

import java.util.List;

final class KcMoreItemClickListener
    implements android.content.DialogInterface.OnClickListener
{

    KcMoreItemClickListener(Phone phone)
    {
        super();
        this.phone = phone;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        AppCore.getInstance().log(5, "EVENT, phone KCStartMorePage onclick");

        // Each AppCore.addons entry holds a label at 0 and a value at 1; matching the sign-out label
        // finishes Phone instead.
        if (((String) ((List) AppCore.addons.get(which)).get(0)).equals(phone.getResources().getString(R.string.kc_sign_out)))
        {
            phone.finish();
            return;
        } else
        {
            // Phone.instance is passed here, not the phone field, as the context for opening the
            // page.
            AppCore.openUrlWithTitle(Phone.instance, (String)((List)AppCore.addons.get(which)).get(1), (String)((List)AppCore.addons.get(which)).get(0));
            return;
        }
    }

    final Phone phone;
}
