/*
 * Handles the OK button of the callback dialog: the caller number from input1 needs at least two
 * characters after trimming, then a request tagged phone_callback goes to CallInfo.callbackUrl and
 * a confirmation toast appears. The destination sent depends on brand and URL: brand 10 sends
 * PhoneService.callbackNumber, a URL containing [BNUM] past its first character needs a
 * destination typed in input2, and any other URL sends an empty destination. A number that is too
 * short shows the matching label toast instead of a request.
 */
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipConfig;

final class CallbackRequestListener
    implements android.content.DialogInterface.OnClickListener
{

    CallbackRequestListener(Phone phone, EditText edittext, Activity activity1, EditText edittext1)
    {
        super();
        this.phone = phone;
        input1 = edittext;
        activity = activity1;
        input2 = edittext1;
    }

    public final void onClick(DialogInterface dialog, int whichButton)
    {
		AppCore.getInstance().log(5, "EVENT, phone Callback ok onclick");
		String callee = input1.getText().toString().trim();
		// A one-character entry such as "5" fails here and only the callback_src_label toast
		// appears.
		if( callee!= null && callee.length() >= 2)
		{
			// Brand 10 sends its one request to the stored callback number.
			if( SipConfig.brand==10)
			{
				AppCore.getInstance().sendRequest(CallInfo.callbackUrl, "", callee, PhoneService.callbackNumber, "", "phone_callback");
				Toast.makeText(activity, activity.getResources().getString(R.string.callback_msg1), Toast.LENGTH_LONG).show();
			}
			else if( CallInfo.callbackUrl.indexOf("[BNUM]") > 0 )
			{
				String dest = input2.getText().toString().trim();
				// Only this branch reads input2, and only this branch stores the caller under
				// last_callback_nr.
				if( dest!= null && dest.length() >= 2)
				{
					AppCore.getInstance().sendRequest(CallInfo.callbackUrl, "", callee, dest, "", "phone_callback");
					Toast.makeText(activity, activity.getResources().getString(R.string.callback_msg1), Toast.LENGTH_LONG).show();
					AppCore.getInstance().setSetting("last_callback_nr", callee);
				} else
				{
					Toast.makeText(activity, activity.getResources().getString(R.string.callback_dst_label), Toast.LENGTH_LONG).show();
				}				
			} else
			{
				AppCore.getInstance().sendRequest(CallInfo.callbackUrl, "", callee, "", "", "phone_callback");
				Toast.makeText(activity, activity.getResources().getString(R.string.callback_msg1), Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(activity, activity.getResources().getString(R.string.callback_src_label), Toast.LENGTH_LONG).show();
		}
    }

    private final EditText input1;
    private final Activity activity;
    private final EditText input2;
    final Phone phone;
}
