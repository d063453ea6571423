// One call-log entry: name, number and date; call the number back, or send it a chat or an SMS.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class CallLogDetails extends Activity
{
	/**
	 * Static, so it outlives this activity and is shared by every instance; an intent without a
	 * number extra leaves the previous value in place.
	 */
	public static String selectedNumber="";

	/**
	 * Defaults to chat; openWith sends whatever this holds, so startMessage sets it first when the
	 * settings choose the type.
	 */
	public String mode="chat";
	private String name="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.call_log_details);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			Bundle extras=getIntent().getExtras();
			// Without extras the name stays empty and the date text is left as the layout has it,
			// while the number field shows selectedNumber.
			if (extras!=null)
			{
				selectedNumber=extras.getString("number", selectedNumber);
				name=extras.getString("name", "");
				((TextView) findViewById(R.id.date)).setText(extras.getString("date", ""));
			}
			((TextView) findViewById(R.id.name)).setText(name);
			((TextView) findViewById(R.id.number)).setText(selectedNumber);
			findViewById(R.id.layoutcall).setOnClickListener(new CallLogItemClickListener(this));
			findViewById(R.id.layoutmessage).setOnClickListener(new CallLogMessageClickListener(this));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist details onCreate", e);
		}
	}

	/**
	 * Opens Call as an outgoing call with the number normalized by AppCore; the video flag travels
	 * as the string true or false.
	 */
	public void startCall(String number, boolean video)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, calloglist StartCall");
			Intent i=new Intent(this, Call.class);
			i.putExtra("number", AppCore.normalizeNumber(number));
			i.putExtra("type", "outgoing");
			i.putExtra("isvideocall", video ? "true" : "false");
			startActivity(i);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist StartCall", e);
		}
	}

	// Chat or SMS as the messaging settings decide, or the user in the chat-or-SMS dialog
	public void startMessage(String number)
	{
		try
		{
			// A non-empty result means the messaging settings decided the type; an empty one means
			// the user is asked.
			String type=Chat.chooseAction(number);
			if (type.length()>0)
			{
				mode=type;
				openWith(number);
				return;
			}
			// The two buttons are wired only after showChooser returns the dialog, and each
			// listener gets the number and the dialog.
			AlertDialog dialog=Chat.showChooser(this);
			dialog.findViewById(R.id.btn_chat).setOnClickListener(new ChooseChatClickListener(this, number, dialog));
			dialog.findViewById(R.id.btn_sms).setOnClickListener(new ChooseSmsClickListener(this, number, dialog));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist ChooseChatOrSms", e);
		}
	}

	public void openWith(String number)
	{
		try
		{
			Intent i=new Intent(this, Chat.class);
			i.putExtra("action", mode);
			i.putExtra("tofrom", number);
			// Falls back to the number when no name was given, so the chat title is not left
			// empty.
			i.putExtra("tofromname", name.length()>0 ? name : number);
			i.putExtra("message", "");
			startActivity(i);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist StartChat", e);
		}
	}
}
