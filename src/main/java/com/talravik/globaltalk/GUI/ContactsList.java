// The contacts tab: lists the contacts of the phone's contacts provider by name; a tap opens ContactDetails, or, as a picker, returns a number to the call screen (transfer/conference 300, forward 400) or opens Chat.
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two parallel lists that refresh fills. Index i of contactIds and of contactNames is the
 * same contact, and because the adapter is built over contactNames, a list position equals that
 * index.
 */
public class ContactsList extends ListActivity
{
	final List<String> contactIds = new ArrayList<String>();
	final List<String> contactNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle icicle)
	{
		try
		{
			super.onCreate(icicle);
			// AppCore setup and registration run once per creation. A failure here, as in the
			// other lifecycle methods, is logged rather than thrown.
			AppCore.initActivity(this);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			AppCore.getInstance().log(5, "EVENT, contactslist created");
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist onCreate", e); }
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// isGuiVisible is true only between onResume and onPause. The list is read again on
			// every resume, so contacts changed while the tab was away show up on return.
			PhoneService.isGuiVisible = true;
			refresh();
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist onResume", e); }
	}

	@Override
	protected void onPause()
	{
		try
		{
			super.onPause();
			PhoneService.isGuiVisible = false;
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist onPause", e); }
	}

	@Override
	public void onUserInteraction()
	{
		PhoneService.lastUserInteraction = SipConfig.now();
	}

	/** Reads the contacts (id and name, by name) into the list. */
	void refresh()
	{
		// Both lists are cleared first so that repeated resumes do not add every contact a second
		// time.
		contactIds.clear();
		contactNames.clear();
		Cursor cur = null;
		try
		{
			// Only _ID and DISPLAY_NAME are requested, so column 0 is the id and column 1 the
			// name. Rows come back sorted by name, ignoring case.
			cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
					ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
			while (cur != null && cur.moveToNext())
			{
				contactIds.add(Long.toString(cur.getLong(0)));
				// A null name becomes an empty string so that both lists keep the same length.
				contactNames.add(cur.getString(1) == null ? "" : cur.getString(1));
			}
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist refresh", e); }
		finally
		{
			if (cur != null) try { cur.close(); } catch (Throwable e) {}
		}
		// This runs even when the query failed, and then shows whatever rows were read, possibly
		// none.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactNames));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		try
		{
			String contactId = contactIds.get(position);
			String name = contactNames.get(position);
			AppCore.getInstance().log(5, "EVENT, contactslist onListItemClick " + position);
			// Either flag turns a tap into a pick. Phone numbers come first, then SIP addresses,
			// each taken from element 0 of its entry. One entry goes straight to numberPicked and
			// several open a chooser: two phones and one address give three items, in that order.
			// No entries means nothing happens.
			if (PhoneService.pickingContact || PhoneService.openChatFromContacts)
			{
				List<String> numbers = new ArrayList<String>();
				for (String[] phone : AppCore.getContactPhones(contactId)) numbers.add(phone[0]);
				for (String[] sipuri : AppCore.getContactSipUris(contactId)) numbers.add(sipuri[0]);
				if (numbers.size() == 1) numberPicked(name, numbers.get(0));
				else if (numbers.size() > 1)
				{
					String[] items = numbers.toArray(new String[numbers.size()]);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(name);
					builder.setItems(items, new ContactsNumberChoiceListener(this, name, items));
					builder.create().show();
				}
			}
			else
			{
				Intent i = new Intent(this, ContactDetails.class);
				i.putExtra("contact_id", contactId);
				i.putExtra("name", name);
				startActivity(i);
			}
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist onListItemClick", e); }
	}

	/** A number of the tapped contact: back to the call screen as the picker's result, or into a chat. */
	void numberPicked(String name, String number)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactslist picked " + number);
			// pickingContact wins when both flags are set. The number goes back both as the static
			// pickedNumber and as an extra, keyed "forward_number" when pickContactFor is
			// "forwardcall" and "transfer_number" otherwise.
			if (PhoneService.pickingContact)
			{
				PhoneService.pickedNumber = number;
				Intent data = new Intent();
				data.putExtra(PhoneService.pickContactFor.equals("forwardcall") ? "forward_number" : "transfer_number", number);
				setResult(RESULT_OK, data);
				finish();
			}
			else
			{
				// Clearing the flag here means later taps in this list take the ContactDetails
				// path again, unless pickingContact is set.
				PhoneService.openChatFromContacts = false;
				PhoneService.openTarget = "";
				Intent i = new Intent(this, Chat.class);
				i.putExtra("action", "chat");
				i.putExtra("tofrom", number);
				i.putExtra("tofromname", name);
				i.putExtra("message", "");
				startActivity(i);
			}
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactslist numberPicked", e); }
	}
}
