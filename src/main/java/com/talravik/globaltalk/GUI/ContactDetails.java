// Contact details: the numbers and SIP addresses of a contact, or one unknown number; a row tap calls it, its message button opens a chat or an SMS; buttons call the first number, edit (or save) the contact and delete it.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmelio.mizudroid.sipstack.SipConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either a stored contact (contactId set) or one number not in the contacts (contactId
 * empty); twenty fixed slots in the layout show the numbers, each with a call listener and a
 * message listener.
 */
public class ContactDetails extends Activity
{
	/**
	 * Static; falls back to the unknown number when no name extra is given.
	 */
	public static String contactName = "";
	/**
	 * Reset in each onCreate, then the last didList entry whose [3] is "1" supplies [4].
	 */
	public static String defaultDid = "";		// the account's DID in use (brand 39): sent in a chat to ask for a callback
	/**
	 * Written by messageNumber and read by chatNumber when it builds the intent.
	 */
	public String chatOrSms = "chat";
	/**
	 * Empty means the screen shows only unknownNumber and offers saving instead of edit and
	 * delete.
	 */
	String contactId = "";
	String unknownNumber = "";
	/**
	 * Phone numbers first, then SIP addresses; index i-1 is shown in slot i.
	 */
	final List<String> numbers = new ArrayList<String>();

	/**
	 * Looks up an id by its name at run time, e.g. ("data_row_", 3) finds data_row_3.
	 */
	private View view(String prefix, int n)
	{
		return findViewById(getResources().getIdentifier(prefix + n, "id", getPackageName()));
	}

	/**
	 * Turns a missing extra into "" so callers can test length without a null check.
	 */
	private String extra(String key)
	{
		String s = getIntent().getStringExtra(key);
		return s == null ? "" : s;
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		try
		{
			super.onCreate(icicle);
			AppCore.initActivity(this);
			setContentView(R.layout.contact_details);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			AppCore.getInstance().log(5, "EVENT, contactdetails created");

			contactId = extra("contact_id");
			unknownNumber = extra("number");
			contactName = extra("name");
			if (contactName.length() == 0) contactName = unknownNumber;
			defaultDid = "";
			// Scans the whole list, so with several matching entries the last one wins.
			for (List<String> did : AppCore.didList) if ("1".equals(did.get(3))) defaultDid = did.get(4);

			// Listener i serves slot i+1; the array order must match the slot numbers.
			View.OnClickListener[] calls = { new CallSlot1ClickListener(this), new CallSlot2ClickListener(this), new CallSlot3ClickListener(this), new CallSlot4ClickListener(this), new CallSlot5ClickListener(this),
					new CallSlot6ClickListener(this), new CallSlot7ClickListener(this), new CallSlot8ClickListener(this), new CallSlot9ClickListener(this), new CallSlot10ClickListener(this),
					new CallSlot11ClickListener(this), new CallSlot12ClickListener(this), new CallSlot13ClickListener(this), new CallSlot14ClickListener(this), new CallSlot15ClickListener(this),
					new CallSlot16ClickListener(this), new CallSlot17ClickListener(this), new CallSlot18ClickListener(this), new CallSlot19ClickListener(this), new CallSlot20ClickListener(this) };
			View.OnClickListener[] messages = { new MessageSlot1ClickListener(this), new MessageSlot2ClickListener(this), new MessageSlot3ClickListener(this), new MessageSlot4ClickListener(this), new MessageSlot5ClickListener(this),
					new MessageSlot6ClickListener(this), new MessageSlot7ClickListener(this), new MessageSlot8ClickListener(this), new MessageSlot9ClickListener(this), new MessageSlot10ClickListener(this),
					new MessageSlot11ClickListener(this), new MessageSlot12ClickListener(this), new MessageSlot13ClickListener(this), new MessageSlot14ClickListener(this), new MessageSlot15ClickListener(this),
					new MessageSlot16ClickListener(this), new MessageSlot17ClickListener(this), new MessageSlot18ClickListener(this), new MessageSlot19ClickListener(this), new MessageSlot20ClickListener(this) };
			for (int i = 0; i < 20; i++)
			{
				// the row holds data_call_N (CallSlotN reads it from the clicked view)
				view("data_row_", i + 1).setOnClickListener(calls[i]);
				view("data_message_btn_", i + 1).setOnClickListener(messages[i]);
			}

			findViewById(R.id.contact_details_primary).setOnClickListener(new ContactDetailsPrimaryClickListener(this));
			findViewById(R.id.contact_details_secondary).setOnClickListener(new ContactDetailsSecondaryClickListener(this));
			findViewById(R.id.contact_details_tertiary).setOnClickListener(new ContactDetailsTertiaryClickListener(this));
			// Unknown number: the secondary button becomes save-to-contacts and delete is hidden,
			// so confirmDialog is never reached without an id.
			if (contactId.length() == 0)
			{
				((Button) findViewById(R.id.contact_details_secondary)).setText(R.string.calllog_save_to_ct);
				findViewById(R.id.contact_details_tertiary).setVisibility(View.GONE);
			}
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails onCreate", e); }
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			// Set here and cleared in onPause for code that checks whether a screen is in front.
			PhoneService.isGuiVisible = true;
			refresh();
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails onResume", e); }
	}

	@Override
	protected void onPause()
	{
		try
		{
			super.onPause();
			PhoneService.isGuiVisible = false;
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails onPause", e); }
	}

	@Override
	public void onUserInteraction()
	{
		// Records every touch or key event with the SipConfig clock.
		PhoneService.lastUserInteraction = SipConfig.now();
	}

	/** Reads the contact's numbers and SIP addresses again (an edit may have changed them) and shows them. */
	void refresh()
	{
		numbers.clear();
		if (contactId.length() > 0)
		{
			// Only the first column of each phone or SIP-address row is used.
			for (String[] phone : AppCore.getContactPhones(contactId)) numbers.add(phone[0]);
			for (String[] sipuri : AppCore.getContactSipUris(contactId)) numbers.add(sipuri[0]);
		}
		else if (unknownNumber.length() > 0) numbers.add(unknownNumber);
		((TextView) findViewById(R.id.contact_details_name)).setText(contactName);
		// Slots past numbers.size() are hidden; with 3 numbers rows 1-3 show and 4-20 are gone,
		// and numbers after the twentieth are not shown.
		for (int i = 1; i <= 20; i++)
		{
			String number = i <= numbers.size() ? numbers.get(i - 1) : "";
			view("data_row_", i).setVisibility(number.length() > 0 ? View.VISIBLE : View.GONE);
			((TextView) view("data_call_", i)).setText(number);
			((TextView) view("data_message_", i)).setText(number);
		}
	}

	/** Calls the number; with a DID of the account the user may instead ask for a callback (ChoiceDialogClickListener). */
	public void dialNumber(String number)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails DialNumber " + number);
			// A null or empty number does nothing.
			if (number == null || number.length() == 0) return;
			// With a DID the user picks one of two call methods and ChoiceDialogClickListener gets
			// the number; otherwise it dials directly.
			if (defaultDid != null && defaultDid.length() > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.callback_msg2));
				builder.setItems(new CharSequence[] { getResources().getString(R.string.call_method_1), getResources().getString(R.string.call_method_2) }, new ChoiceDialogClickListener(this, number));
				builder.create().show();
			}
			else dial(number, "", false);
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails DialNumber", e); }
	}

	/** Opens the call screen for an outgoing call; initiatedFrom goes to Call's "kcinitiatedfrom". */
	public void dial(String number, String initiatedFrom, boolean video)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails Dial " + number);
			Intent i = new Intent(this, Call.class);
			// The number is normalized here; id may be "" for an unknown number.
			i.putExtra("number", AppCore.normalizeNumber(number));
			i.putExtra("type", "outgoing");
			i.putExtra("id", contactId);
			i.putExtra("name", contactName);
			i.putExtra("kcinitiatedfrom", initiatedFrom);
			// Passed as the text "true" or "false", not as a boolean extra.
			i.putExtra("isvideocall", video ? "true" : "false");
			startActivity(i);
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails Dial", e); }
	}

	/** Chat, or SMS through the provider's API when an SMS address is set and the number is a phone number (messagingmode "1" SMS, "2" chat, otherwise ask). */
	public void messageNumber(String number)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails MessageNumber " + number);
			if (number == null || number.length() == 0) return;
			// Reset to chat each time, so an SMS choice from a previous tap does not carry over.
			chatOrSms = "chat";
			// Only one leading "+" is removed, and unlike Chat.chooseAction this path does not
			// check SipConfig.customized.
			String digits = number.startsWith("+") ? number.substring(1) : number;
			// SMS is possible only with an SMS address, 6 to 20 digits or spaces, and a mode other
			// than "2"; for "+12 345 678", mode "1" gives sms and other modes show the chooser.
			if (CallInfo.smsUrl != null && CallInfo.smsUrl.length() > 0 && digits.matches("^[0-9 ]{6,20}$") && !"2".equals(CallInfo.messagingMode))
			{
				if ("1".equals(CallInfo.messagingMode)) chatOrSms = "sms";
				else
				{
					View choice = getLayoutInflater().inflate(R.layout.adialog_chat_sms, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(choice);
					AlertDialog dialog = builder.create();
					dialog.setTitle(getResources().getString(R.string.chat_sms_title));
					dialog.setIcon(R.drawable.dropdown);
					dialog.show();
					choice.findViewById(R.id.btn_chat).setOnClickListener(new ChatOrSmsChatClickListener(this, number, dialog));
					choice.findViewById(R.id.btn_sms).setOnClickListener(new ChatOrSmsSmsClickListener(this, number, dialog));
					// Returns without opening anything; the chooser's button listeners get the
					// number and the dialog.
					return;
				}
			}
			chatNumber(number);
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails MessageNumber", e); }
	}

	/** Opens the conversation with the number as a chat or an SMS (chatOrSms). */
	public void chatNumber(String number)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails ChatNumber " + chatOrSms);
			Intent i = new Intent(this, Chat.class);
			i.putExtra("action", chatOrSms);
			i.putExtra("tofrom", number);
			i.putExtra("tofromname", contactName);
			i.putExtra("message", "");
			startActivity(i);
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails ChatNumber", e); }
	}

	/** "Call": calls the first number. */
	public void primaryAction()
	{
		AppCore.getInstance().log(5, "EVENT, contactdetails call onclick");
		// With no numbers the button does nothing.
		if (numbers.size() > 0) dialNumber(numbers.get(0));
	}

	/** "Edit contact", or "Save to contacts" for an unknown number: opens AddEditContact. */
	public void secondaryAction()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails edit onclick");
			Intent i = new Intent(this, AddEditContact.class);
			// A known contact is opened for editing; an unknown number is passed as the number to
			// add to a new contact.
			if (contactId.length() > 0)
			{
				i.putExtra("action", "edit");
				i.putExtra("id", contactId);
				i.putExtra("name", contactName);
				i.putExtra("numbertoadd", "");
			}
			else
			{
				i.putExtra("action", "add");
				i.putExtra("numbertoadd", unknownNumber);
			}
			startActivity(i);
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails edit", e); }
	}

	/** "Delete": asks for confirmation (ContactDetailsDialogClickListener / DialogCancelClickListener). */
	public void tertiaryAction()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails delete onclick");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.calllog_delete));
			builder.setMessage(contactName);
			builder.setIcon(R.drawable.icon_warning);
			builder.setPositiveButton(getResources().getString(R.string.btn_ok), new ContactDetailsDialogClickListener(this));
			builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogCancelClickListener(this));
			builder.create().show();
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails delete", e); }
	}

	/** Confirmed delete: removes the contact with all its numbers and closes the screen. */
	public void confirmDialog()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, contactdetails delete confirmed");
			// contactId must parse as a long; a failure is logged and the screen stays open.
			getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), null, null);
			// Closed only after the delete call has returned without an exception.
			finish();
		}
		catch (Throwable e) { AppCore.getInstance().log(2, "contactdetails confirmDialog", e); }
	}
}
