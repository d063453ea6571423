// Speed-dial tab: the entries of AppCore.speedDials; a tap dials an entry (an empty one is edited), a long press edits it.
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedDial extends ListActivity implements AdapterView.OnItemLongClickListener
{
	/**
	 * One map per AppCore.speedDials entry, at the same positions; refreshRow replaces rows by
	 * index, so both lists must keep matching positions.
	 */
	private final List<Map<String,String>> rows=new ArrayList<Map<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.speed_dial);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			// Rows are built once here; afterwards they change only through refreshRow.
			for (int i=0; i<AppCore.speedDials.size(); i++) rows.add(row(i));
			// The from and to arrays pair up by index: map key "key" fills speeddial_key, "name"
			// fills name, "number" fills number.
			setListAdapter(new SpeedDialAdapter(this, rows, new String[] {"key", "name", "number"}, new int[] {R.id.speeddial_key, R.id.name, R.id.number}));
			// Long presses go to onItemLongClick; plain taps go to onListItemClick.
			getListView().setOnItemLongClickListener(this);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "speeddial onCreate", e);
		}
	}

	// AppCore.speedDials entry: [0] key, [1] number, [2] name
	private Map<String,String> row(int position)
	{
		List<String> entry=AppCore.speedDials.get(position);
		Map<String,String> item=new HashMap<String,String>();
		item.put("key", entry.get(0));
		item.put("number", entry.get(1));
		item.put("name", entry.get(2));
		return item;
	}

	/**
	 * Re-reads one entry from AppCore.speedDials into rows and redraws the list; an error such as
	 * a position out of range is logged, not thrown.
	 */
	public void refreshRow(int position)
	{
		try
		{
			rows.set(position, row(position));
			((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "speeddial refreshRow", e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			// Index 1 is the number; position matches AppCore.speedDials because rows were built
			// in that order.
			String number=AppCore.speedDials.get(position).get(1);
			AppCore.getInstance().log(5, "EVENT, speeddial onListItemClick "+position+" "+number);
			if (number==null || number.length()<=0)
			{
				edit(position);
				return;
			}
			// Call gets the normalized number, the entry's name and string flags for an outgoing
			// voice call started from speed dial, including "false" for isvideocall.
			Intent i=new Intent(this, Call.class);
			i.putExtra("number", AppCore.normalizeNumber(number));
			i.putExtra("name", AppCore.speedDials.get(position).get(2));
			i.putExtra("type", "outgoing");
			i.putExtra("kcinitiatedfrom", "speeddial");
			i.putExtra("isvideocall", "false");
			startActivity(i);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "speeddial onListItemClick", e);
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		edit(position);
		// Returning true consumes the long press, so no plain click follows it.
		return true;
	}

	// Edit dialog of an entry: name and number, saved by SpeedDialEditListener
	private void edit(int position)
	{
		try
		{
			EditText nameText=new EditText(this);
			nameText.setHint(R.string.name);
			nameText.setText(AppCore.speedDials.get(position).get(2));
			EditText numberText=new EditText(this);
			numberText.setHint(R.string.label_number);
			numberText.setText(AppCore.speedDials.get(position).get(1));
			LinearLayout layout=new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(nameText);
			layout.addView(numberText);
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			// The title shows the entry's key (index 0), which the dialog offers no field to
			// change.
			builder.setTitle(getResources().getString(R.string.speed_dial_title)+" "+AppCore.speedDials.get(position).get(0));
			builder.setView(layout);
			// SpeedDialEditListener gets both fields and the position to save; Cancel has a null
			// listener, so it only closes the dialog.
			builder.setPositiveButton(R.string.btn_ok, new SpeedDialEditListener(this, nameText, numberText, position));
			builder.setNegativeButton(R.string.btn_cancel, null);
			builder.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().log(2, "speeddial edit", e);
		}
	}
}
