/*
 * Binds call log rows through SimpleAdapter and tints any row whose PhoneService.callLog entry has
 * "2" at index 3, then changes that value to "3".
 */
package com.talravik.globaltalk.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;

public final class CallLogAdapter extends SimpleAdapter

{

    public CallLogAdapter(Context context, List list, int i,

            String as[], int ai[])

    {
        super(context, list, i, as, ai);
    }

    public final View getView(int position, View view,
            ViewGroup viewgroup)

    {
        View view1 = null;

        try

        {
            view1 = super.getView(position, view, viewgroup);

            // The size check keeps the lookup in range when the adapter has more rows than
            // PhoneService.callLog; since the value becomes "3", an entry is tinted only on its
            // first draw.
            if (position<PhoneService.callLog.size() && PhoneService.callLog.get(position).get(3).equals("2"))

            {
                PhoneService.callLog.get(position).set(3, "3");
                view1.setBackgroundColor(0x30FF7500);
            }
        }
         catch (Throwable _ex)

        {
            // If super.getView throws, view1 is still null and null is returned.
            AppCore.getInstance().log(2,
                    "calloglist SpecialAdapter getView", _ex);
        }

        return view1;
    }

}
