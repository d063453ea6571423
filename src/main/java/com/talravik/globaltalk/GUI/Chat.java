// Chat screen: one conversation, sent as SIP MESSAGE (action "chat") or SMS through the provider API (action "sms"); its history is kept in the private file "softphonechat_" + key.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the open conversation; static fields expose it to onMessageReceived, which runs
 * on the engine thread.
 */
public class Chat extends ListActivity
{
	static final String HISTORY_PREFIX="softphonechat_";

	/**
	 * Cleared by onDestroy only while it still points to the destroyed instance, so closing an
	 * older Chat does not drop a newer one.
	 */
	public static Context context=null;			// the open chat
	/**
	 * Static, so all Chat instances share it; refreshView empties and refills it, and the adapter
	 * reads it.
	 */
	public static List<Map<String,String>> messages=new ArrayList<Map<String,String>>();	// rows of the open chat's list
	/**
	 * Compared with the normalized sender of each incoming MESSAGE to decide whether it goes
	 * straight to the open screen.
	 */
	public static String refreshKey="";			// conversation key (address) of the open chat
	public static String refreshValue="";		// its contact name

	TextView charCounter;
	private EditText addressField;
	private EditText messageField;
	private ChatRowAdapter adapter;
	/**
	 * Any non-empty "action" extra replaces this; sendMessage treats every value but "sms" as a
	 * SIP MESSAGE.
	 */
	private String action="chat";
	private String key="";
	private String name="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.chat);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			context=this;
			charCounter=(TextView) findViewById(R.id.charCounter);
			addressField=(EditText) findViewById(R.id.tofrom);
			messageField=(EditText) findViewById(R.id.chatmessage);
			messageField.addTextChangedListener(new ChatCharCounterWatcher(this));
			findViewById(R.id.send).setOnClickListener(new ChatSendClickListener(this));
			findViewById(R.id.pick).setOnClickListener(new ChatPickClickListener(this));
			Bundle extras=getIntent().getExtras();
			if (extras!=null)
			{
				if (extras.getString("action", "").length()>0) action=extras.getString("action");
				// Normalized so that it matches the normalized sender used by onMessageReceived
				// and the history file name.
				key=AppCore.normalizeNumber(extras.getString("tofrom", ""));
				name=extras.getString("tofromname", "");
				messageField.setText(extras.getString("message", ""));
			}
			adapter=new ChatRowAdapter(this, messages, new String[] {"name", "date", "message"}, new int[] {R.id.name, R.id.date, R.id.message});
			setListAdapter(adapter);
			open();
			AppCore.getInstance().log(5, "EVENT, chat onCreate "+action+" "+key);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat onCreate", e);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (context==this)
			{
				context=null;
				refreshKey="";
				refreshValue="";
			}
			super.onDestroy();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat onDestroy", e);
		}
	}

	// Makes key the open conversation: the address can be typed only while there is none
	private void open()
	{
		refreshKey=key;
		refreshValue=name;
		addressField.setText(key);
		// The address field stays editable only while no key is set.
		addressField.setEnabled(key.length()<=0);
		refreshView(key, name);
	}

	// Appends a message (sender address, "" for our own; sender name; text) to this conversation's history
	public void addMessage(String from, String sender, String text)
	{
		try
		{
			// Always stored under the field key, never under from.
			saveMessage(key, from, sender, text);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat addMessage", e);
		}
	}

	// Rebuilds the list from the stored history of conversation key; value is the title
	public void refreshView(String key, String value)
	{
		try
		{
			messages.clear();
			for (List<String> row : loadHistory(key))
			{
				Map<String,String> item=new HashMap<String,String>();
				item.put("name", row.get(1));
				// Row [3] must parse as a long; a bad row aborts the rebuild with the list partly
				// filled and the adapter not notified.
				item.put("date", AppCore.formatDate(Long.parseLong(row.get(3))));
				item.put("message", row.get(2));
				messages.add(item);
			}
			adapter.notifyDataSetChanged();
			setTitle(value.length()>0 ? value : key);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat refreshView", e);
		}
	}

	// Sends the typed text as a SIP MESSAGE or an SMS, stores it and empties the input
	public void sendMessage()
	{
		try
		{
			// The first send of a new chat fixes key from the typed address (the name defaults to
			// it), and open then locks the field.
			if (key.length()<=0)
			{
				key=AppCore.normalizeNumber(addressField.getText().toString());
				if (name.length()<=0) name=key;
				open();
			}
			final String text=messageField.getText().toString().trim();
			// Blank text, or a still empty address, sends and stores nothing, though key may
			// already be fixed by the step above.
			if (key.length()<=0 || text.length()<=0) return;
			if (action.equals("sms"))
			{
				AppCore.getInstance().sendRequest(CallInfo.smsUrl, "", CallInfo.username, key, text, "Chat");
			}
			else
			{
				final PhoneService service=PhoneService.instance;
				// Without a running stack it returns before storing, so the text stays in the
				// input field.
				if (service==null || service.sipStack==null)
				{
					AppCore.getInstance().log(3, "ERROR, chat sendMessage: the SIP stack is not running");
					return;
				}
				// Address and text joined by one comma, e.g. key "1001" and text "hi" give
				// "1001,hi".
				final String param=key+","+text;
				// Sent off the UI thread; the result is only logged, and the message is stored
				// whether or not the send worked.
				new Thread(new Runnable()
				{
					public void run()
					{
						AppCore.getInstance().log(4, "EVENT, chat message sent "+service.sipStack.sendMessage(param));
					}
				}, "ChatSend").start();
			}
			// The own sender name is the displayname setting, else the account username; from ""
			// marks the row as our own.
			String own=AppCore.getInstance().getSetting("displayname");
			addMessage("", own.length()>0 ? own : CallInfo.username, text);
			messageField.setText("");
			refreshView(key, name);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat sendMessage", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 1, 0, R.string.menu_clear_history);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(R.string.clear_history_msg);
			// The listener gets the key as it is when the dialog opens.
			builder.setPositiveButton(R.string.btn_ok, new ClearHistoryOkListener(this, key));
			builder.setNegativeButton(R.string.btn_cancel, new ClearHistoryCancelListener(this));
			builder.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "chat ClearHistoryAlert", e);
		}
		return true;
	}

	//--------------------- conversation store ----------------------------------------------------

	// History rows: [0] sender address ("" for our own), [1] sender name, [2] text, [3] time ms
	static List<List<String>> loadHistory(String key)
	{
		// An empty key or a missing file gives a fresh empty list, so saveMessage can append to
		// it.
		if (key.length()<=0 || !AppCore.fileExists(HISTORY_PREFIX+key)) return new ArrayList<List<String>>();
		return AppCore.loadList(HISTORY_PREFIX+key);
	}

	/**
	 * Synchronized on Chat.class, so a load, append and save from the engine thread and one from
	 * the UI thread cannot both run at once and lose a row.
	 */
	static synchronized void saveMessage(String key, String from, String sender, String text)
	{
		List<List<String>> history=loadHistory(key);
		List<String> row=new ArrayList<String>();
		row.add(from);
		row.add(sender);
		row.add(text);
		row.add(Long.toString(SipConfig.now()));
		history.add(row);
		AppCore.saveList(history, HISTORY_PREFIX+key);
	}

	// A MESSAGE from PhoneService (engine thread): into the open chat of its conversation, else into its history; a shown inbox is refreshed
	static void onMessageReceived(String number, String text)
	{
		String from=AppCore.normalizeNumber(number);
		Context open=context;
		// The instanceof test also covers a null context; otherwise the message is stored with
		// address, name and conversation all set to the number.
		if (open instanceof Chat && from.equals(refreshKey))
		{
			((Chat) open).runOnUiThread(new ChatRefreshRunnable((Chat) open, from, refreshValue.length()>0 ? refreshValue : from, text));
		}
		else saveMessage(from, from, from, text);
		// Read once into a local so the null check and the call use the same instance.
		final ChatInboxList inbox=ChatInboxList.instance;
		// chatInboxActive is true only between the inbox's onResume and onPause, so a hidden inbox
		// is not refreshed.
		if (PhoneService.chatInboxActive && inbox!=null)
		{
			inbox.runOnUiThread(new Runnable()
			{
				public void run()
				{
					inbox.refreshInbox();
				}
			});
		}
	}

	// "chat" or "sms" for address by the messaging settings (the rules of Phone.startChat); "" when the user is to choose
	static String chooseAction(String address)
	{
		// Not customized or no SMS address gives "chat"; mode "1" gives "sms", and any mode but
		// "0" gives "chat".
		if (!SipConfig.customized || CallInfo.smsUrl==null || CallInfo.smsUrl.length()<=0) return "chat";
		if (CallInfo.messagingMode.equals("1")) return "sms";
		if (!CallInfo.messagingMode.equals("0")) return "chat";
		// Mode "0": the text after the first "+" decides; "+12 345 678" leaves "12 345 678", 10
		// digits or spaces, so the user is asked, while "alice" gives "chat".
		String digits=address.indexOf("+")>=0 ? address.substring(address.indexOf("+")+1) : address;
		return digits.matches("^[0-9 ]{6,20}$") ? "" : "chat";
	}

	// Shows the chat-or-SMS chooser (adialog_chat_sms); the caller sets the listeners of btn_chat and btn_sms
	static AlertDialog showChooser(Activity activity)
	{
		AlertDialog dialog=new AlertDialog.Builder(activity).setView(activity.getLayoutInflater().inflate(R.layout.adialog_chat_sms, null)).create();
		dialog.setTitle(activity.getResources().getString(R.string.chat_sms_title));
		dialog.setIcon(R.drawable.dropdown);
		dialog.show();
		// Returned so the caller can find btn_chat and btn_sms in it and close it.
		return dialog;
	}
}
