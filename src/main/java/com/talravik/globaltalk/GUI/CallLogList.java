// Call-log tab: the calls of PhoneService.callLog, newest first; a tap opens CallLogDetails, a long press offers save/edit/delete, the menu clears the log.
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row positions match indexes of PhoneService.callLog, because refreshAdapter copies the entries
 * in list order; showOptions relies on this, and it holds only while callLog is unchanged since
 * the last refresh.
 */
public class CallLogList extends ListActivity
{
	/**
	 * Found in onCreate; refreshAdapter changes its image and hands the activity to a
	 * CallRecIconRunnable 3 s later.
	 */
	ImageView recIcon;
	/**
	 * One map per call-log entry with keys name, number and date; refreshAdapter empties and
	 * refills this same list.
	 */
	private final List<Map<String,String>> rows=new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any failure is logged at level 2 instead of crashing, and the steps after it are
		// skipped, so a failing setContentView leaves recIcon null.
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.call_log);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			recIcon=(ImageView) findViewById(R.id.recIcon);
			getListView().setOnItemLongClickListener(new CallLogItemLongClickListener(this));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist onCreate", e);
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// Posted, not run inline, so the rebuild runs on the UI thread after onResume has
			// returned.
			getListView().post(new CallLogRefreshRunnable(this, getPackageName(), getClass().getName()));
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist onResume", e);
		}
	}

	// Rebuilds the list from PhoneService.callLog; while it holds missed calls not seen yet the record icon shows a missed call for 3 s
	public void refreshAdapter()
	{
		try
		{
			boolean missed=false;
			rows.clear();
			// Takes the PhoneService.class lock, the same one saveCallLog takes, while walking the
			// shared list.
			synchronized (PhoneService.class)
			{
				// Entry layout read here: [0] name, [1] number, [2] a timestamp as text (trimmed
				// before parsing), [3] a call type. A timestamp that does not parse throws,
				// leaving rows partly filled and the old adapter in place.
				for (List<String> entry : PhoneService.callLog)
				{
					Map<String,String> item=new HashMap<String,String>();
					item.put("name", entry.get(0));
					item.put("number", entry.get(1));
					item.put("date", AppCore.formatDate(Long.parseLong(entry.get(2).trim())));
					rows.add(item);
					// One entry with type "2" anywhere in the log is enough to switch the icon.
					if (entry.get(3).equals("2")) missed=true;
				}
			}
			// A new adapter on every refresh; the key array and the view-id array pair up by
			// index.
			setListAdapter(new CallLogAdapter(this, rows, R.layout.call_log_row, new String[] {"name", "number", "date"}, new int[] {R.id.name, R.id.number, R.id.date}));
			if (missed)
			{
				recIcon.setImageResource(android.R.drawable.sym_call_missed);
				recIcon.postDelayed(new CallRecIconRunnable(this), 3000);
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist refreshAdapter", e);
		}
	}

	// Writes PhoneService.callLog to the account's call-log file
	public void saveCallLog()
	{
		try
		{
			String path=AppCore.getInstance().getCallLogFile();
			synchronized (PhoneService.class)
			{
				// An empty path means the write is skipped; the lock is held for the whole write.
				if (path.length()>0) AppCore.saveList(PhoneService.callLog, path);
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist saveCallLog", e);
		}
	}

	// Options of an entry: save the number to the contacts (or edit its contact), delete the entry
	public void showOptions(int position)
	{
		try
		{
			// Indexes callLog directly with the list position, and [1] is the number.
			String number=PhoneService.callLog.get(position).get(1);
			// A non-empty contact id for the number gives the edit label, otherwise the save
			// label.
			int first=Call.getContactIdFromNumber(number).length()>0 ? R.string.calllog_edit_ct : R.string.calllog_save_to_ct;
			CharSequence[] items=new CharSequence[] {getResources().getString(first), getResources().getString(R.string.calllog_delete)};
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(number);
			// The listener gets the label array as well as the number and position, so it can tell
			// which choice was tapped.
			builder.setItems(items, new ListItemOptionsClickListener(this, items, this, number, position));
			builder.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist ListItemOptionsMenu", e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, calloglist onListItemClick "+position);
			// The number goes to CallLogDetails both as a static field and as an extra.
			CallLogDetails.selectedNumber=rows.get(position).get("number");
			Intent i=new Intent(this, CallLogDetails.class);
			i.putExtra("number", rows.get(position).get("number"));
			i.putExtra("name", rows.get(position).get("name"));
			i.putExtra("date", rows.get(position).get("date"));
			startActivity(i);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist onListItemClick", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 1, 0, R.string.menu_clear_calllog);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			// The selected item is not checked, since the menu has only item 1; the log is cleared
			// only by ClearCallLogOkListener on OK.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(R.string.clear_calllog_msg);
			builder.setPositiveButton(R.string.btn_ok, new ClearCallLogOkListener(this));
			builder.setNegativeButton(R.string.btn_cancel, new ClearCallLogCancelListener(this));
			builder.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "calloglist ClearCallLog", e);
		}
		// Returns true even if building the dialog failed.
		return true;
	}
}
