// Message inbox: the stored conversations, newest first; a tap opens one as chat or SMS, the new-message button opens an empty chat, the menu deletes them all.
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are rebuilt from every private file named with Chat.HISTORY_PREFIX; Chat.onMessageReceived
 * calls refreshInbox while this screen is shown.
 */
public class ChatInboxList extends ListActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance.
	 */
	public static ChatInboxList instance=null;
	/**
	 * Holds the id of every history file, including empty ones that get no row, so its indexes
	 * need not match list positions.
	 */
	public static List<String> conversationIds=new ArrayList<String>();

	/**
	 * Set just before openConversation and passed to Chat as the "action" extra.
	 */
	public String messageType="chat";
	private final List<Map<String,String>> rows=new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.chat_inbox);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			instance=this;
			findViewById(R.id.newmessage).setOnClickListener(new NewMessageClickListener(this));
			setListAdapter(new ChatInboxAdapter(this, rows, new String[] {"name", "number", "message", "date"}, new int[] {R.id.name, R.id.number, R.id.message, R.id.date}));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist onCreate", e);
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// Tells Chat.onMessageReceived to refresh this screen; onPause turns it off again.
			PhoneService.chatInboxActive=true;
			refreshInbox();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist onResume", e);
		}
	}

	@Override
	protected void onPause()
	{
		try
		{
			PhoneService.chatInboxActive=false;
			super.onPause();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist onPause", e);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (instance==this) instance=null;
			super.onDestroy();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist onDestroy", e);
		}
	}

	// Reloads the conversations from the history files: name of the last sender, address, last message and its time
	public void refreshInbox()
	{
		try
		{
			conversationIds.clear();
			rows.clear();
			// Lists the app's private files; only names with the chat prefix count, and the rest
			// of the name is the conversation id.
			for (String file : fileList())
			{
				if (!file.startsWith(Chat.HISTORY_PREFIX)) continue;
				String id=file.substring(Chat.HISTORY_PREFIX.length());
				conversationIds.add(id);
				List<List<String>> history=Chat.loadHistory(id);
				// An empty history gets no row.
				if (history.size()<=0) continue;
				List<String> last=history.get(history.size()-1);
				Map<String,String> item=new HashMap<String,String>();
				// Starts as the id, then each row with a non-empty sender address overwrites it,
				// so the last incoming sender's name wins and our own rows never count.
				item.put("name", id);
				for (List<String> row : history)
				{
					if (row.get(0).length()>0) item.put("name", row.get(1));
				}
				item.put("number", id);
				item.put("message", last.get(2));
				// The raw time is kept only for the sort below.
				item.put("time", last.get(3));
				item.put("date", AppCore.formatDate(Long.parseLong(last.get(3))));
				rows.add(item);
			}
			// Newest first: b is compared with a, so a time 100 and b time 200 give a positive
			// result and b sorts ahead.
			Collections.sort(rows, new Comparator<Map<String,String>>()
			{
				public int compare(Map<String,String> a, Map<String,String> b)
				{
					return Long.compare(Long.parseLong(b.get("time")), Long.parseLong(a.get("time")));
				}
			});
			((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
			AppCore.getInstance().log(5, "EVENT, smsinboxlist refresh "+rows.size());
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist refreshInbox", e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			String address=rows.get(position).get("number");
			String name=rows.get(position).get("name");
			// A non-empty type opens the conversation at once; "" shows the chooser and leaves the
			// choice to its button listeners.
			String type=Chat.chooseAction(address);
			if (type.length()>0)
			{
				messageType=type;
				openConversation(address, name, false);
				return;
			}
			AlertDialog dialog=Chat.showChooser(this);
			// Both listeners get the address, the name, finish=false and the dialog.
			dialog.findViewById(R.id.btn_chat).setOnClickListener(new InboxChooseChatClickListener(this, address, name, false, dialog));
			dialog.findViewById(R.id.btn_sms).setOnClickListener(new InboxChooseSmsClickListener(this, address, name, false, dialog));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist onListItemClick", e);
		}
	}

	// Opens Chat for address as messageType; finish closes the inbox
	public void openConversation(String address, String contactName, boolean finish)
	{
		try
		{
			// The extras are the ones Chat.onCreate reads.
			Intent i=new Intent(this, Chat.class);
			i.putExtra("action", messageType);
			i.putExtra("tofrom", address);
			i.putExtra("tofromname", contactName);
			i.putExtra("message", "");
			startActivity(i);
			if (finish) finish();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist openConversation", e);
		}
	}

	// A chat without an address yet: it is typed or picked there
	public void showNewMessage(boolean finish)
	{
		// chooseAction never returns "" for an empty address, since "" fails its digit pattern, so
		// messageType is always set here.
		messageType=Chat.chooseAction("");
		openConversation("", "", finish);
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
			// History is deleted only by ClearAllHistoryClickListener after OK.
			builder.setPositiveButton(R.string.btn_ok, new ClearAllHistoryClickListener(this));
			builder.setNegativeButton(R.string.btn_cancel, new ClearAllHistoryCancelListener(this));
			builder.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "smsinboxlist ClearAllHistory", e);
		}
		return true;
	}
}
