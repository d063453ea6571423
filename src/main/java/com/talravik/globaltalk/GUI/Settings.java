// The settings screen: the active account's settings as a list, their edit dialogs, save (engine restart), discard, reset, help, upgrade and exit.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list adapter is built over rows, which has the same order and index as ROWS. Edits go
 * straight into AppCore.settingsMap. savedMap and savedFile hold the snapshot that the Back key,
 * discard and the leave alert compare against.
 */
public class Settings extends ListActivity
{
	/**
	 * Both are set in onCreate and onResume, and onDestroy clears them only while they still point
	 * at this screen.
	 */
	public static Settings instance = null;
	public static Activity activity = null;

	/** The rows: key, label, kind (the dialog that edits it), default, values, value labels ("|" separated). */
	private static final String[][] ROWS = {
		{"sipusername", "User name", "text", "", "", ""},
		{"password", "Password", "password", "", "", ""},
		{"serveraddress_orig", "Server address (host[:port])", "server", "", "", ""},
		{"proxyaddress", "Proxy address", "text", "", "", ""},
		{"upperserver", "Tunnel server", "text", "", "", ""},
		{"displayname", "Display name", "text", "", "", ""},
		{"email", "E-mail", "text", "", "", ""},
		{"voicemail", "Voicemail number", "text", "", "", ""},
		{"accessnumber", "Access number", "text", "", "", ""},
		{"callmode", "Call mode", "choice", "0", "0|1|2|3|4", "VoIP|VoIP, ask when offline|VoIP, callback without network|VoIP, callback on a poor network|Callback"},
		{"messagingmode", "Messages", "pick", "2", "0|1|2", "Ask|SMS|Chat"},
		{"clearbeforedial", "Clear the line before dialling", "choice", "false", "true|false", "Yes|No"},
		{"savetocontacts", "Offer to save new numbers", "choice", "1", "1|0", "Yes|No"},
		{"proximity", "Blank the screen near the ear", "choice", "1", "1|0", "Yes|No"},
		{"showwhenlocked", "Show calls over the lock screen", "choice", "1", "1|0", "Yes|No"},
		{"video_fps", "Video frame rate", "pick", "15", "10|15|22|30", "10 fps|15 fps|22 fps|30 fps"},
		{"codecs", "Audio codecs", "codecs", "1,1,0,0,0,0,0,0,1", "", "PCMU|PCMA|GSM|iLBC|Speex|G.722|G.729|Opus|Comfort noise"},
		{"aec_orig", "Echo cancellation", "multi", "0", "-1|0|1|2|3|4", "None|Automatic|Software|Device|Fast|Lower volume"},
		{"callbackurl", "Callback request address", "text", "", "", ""},
		{"rechargeurl", "Recharge address", "text", "", "", ""},
		{"p2purl", "Phone to phone address", "text", "", "", ""},
		{"smsurl", "SMS address", "text", "", "", ""},
		{"ratingurl", "Rating address", "text", "", "", ""},
		{"new_user_reg_uri", "New user registration address", "text", "", "", ""},
		{"extraoption", "Extra option (key=value)", "text", "", "", ""}
	};

	/**
	 * onCreateOptionsMenu adds these ids in this order and onOptionsItemSelected switches on them,
	 * so they only need to be distinct.
	 */
	private static final int MENU_SAVE = 1;
	private static final int MENU_ACCOUNTS = 2;
	private static final int MENU_RESET = 3;
	private static final int MENU_UPGRADE = 4;
	private static final int MENU_EXIT = 5;

	/**
	 * Shown by saveSettings and dismissed by releaseResources or onDestroy, whichever comes first.
	 */
	ProgressDialog progressDialog = null;

	// edit state of the server, pick and checkbox dialogs
	String editKey = "", editValue = "", editLabel = "", editType = "", editHint = "", editExtra = "";
	/**
	 * The server, pick, codecs and multi dialogs fill the edit fields above; spinnerReady is set
	 * false each time a pick dialog opens.
	 */
	boolean spinnerReady = false;

	// edit state of the text and choice dialogs
	String currentKey = "", currentValue = "", currentLabel = "", currentHint = "", currentExtra = "", currentType = "";
	/**
	 * The text, password and choice dialogs fill the current fields above; ready is set false each
	 * time a choice dialog opens.
	 */
	boolean ready = false;

	boolean exitRequested = false;
	/**
	 * Set by saveSettings so that a second save request is ignored. onKeyDown and releaseResources
	 * check it, so no leave alert or discard runs during a save.
	 */
	boolean saving = false;
	String sipUsername = "";
	/**
	 * Replaced by the intent's "from" extra when there is one; it is only logged here.
	 */
	String openedFrom = "frommenu";

	/**
	 * A deep copy taken by snapshot: changed() compares against it and discardChanges writes it
	 * back.
	 */
	private HashMap<String, List<String>> savedMap = null;
	/**
	 * The settings file the snapshot belongs to; discardChanges writes the snapshot into no other
	 * file.
	 */
	private String savedFile = "";
	/**
	 * One map per ROWS entry, with "label" and "value" keys, at the same index as its row.
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	/**
	 * Null until onCreate builds it after the first refresh.
	 */
	private SettingsAdapter adapter = null;

	//--------------------- settings map ------------------------------------------------------------

	/** A settings entry: [0] value, [1] label, [2] kind, [3] hint (values), [4] extra (value labels). */
	public static List<String> buildEntry(String value, String label, String type, String hint, String extra)
	{
		// Nulls become "", so every entry holds five non-null strings; completeEntries rebuilds
		// any entry shorter than five.
		List<String> entry = new ArrayList<String>();
		entry.add(value == null ? "" : value);
		entry.add(label == null ? "" : label);
		entry.add(type == null ? "" : type);
		entry.add(hint == null ? "" : hint);
		entry.add(extra == null ? "" : extra);
		return entry;
	}

	private static String defaultValue(String[] row)
	{
		// The address rows take their defaults from SipConfig. new_user_reg_uri gets
		// SipConfig.registrationUrl plus a query with USERNAME, PASSWORD and MAIL placeholders.
		// Every other row uses its default column.
		String k = row[0];
		if (k.equals("callbackurl")) return SipConfig.callbackUrl;
		if (k.equals("rechargeurl")) return SipConfig.rechargeUrl;
		if (k.equals("p2purl")) return SipConfig.phoneToPhoneUrl;
		if (k.equals("smsurl")) return SipConfig.smsUrl;
		if (k.equals("ratingurl")) return SipConfig.ratingUrl;
		if (k.equals("new_user_reg_uri")) return SipConfig.registrationUrl + "?username=USERNAME&password=PASSWORD&email=MAIL";
		return row[3];
	}

	private static List<String> entryOf(String[] row, String value)
	{
		// The default column row[3] is not stored: the entry keeps the value, label, kind, value
		// list and value labels.
		return buildEntry(value, row[1], row[2], row[4], row[5]);
	}

	/** Puts the default of every row into AppCore.settingsMap and saves it to the active account's file. */
	public static void setDefaults(Context context)
	{
		SipConfig.getInstance();
		if (AppCore.settingsMap == null) AppCore.settingsMap = new HashMap<String, List<String>>();
		for (int i = 0; i < ROWS.length; i++)
		{
			// Every row's value is overwritten with its default, unlike completeEntries, which
			// keeps values already set.
			AppCore.settingsMap.put(ROWS[i][0], entryOf(ROWS[i], defaultValue(ROWS[i])));
		}
		// the call screen ranks its function buttons by these usage counts (Call.applyCallFunctionButtons)
		AppCore.settingsMap.put("callfunctionsbtnusage", buildEntry("0,0,0,0,0,0,0,0,0", "", "", "", ""));
		String file = AppCore.getInstance().getSettingsFile();
		// Without a settings file name, the defaults stay only in memory.
		if (file.length() > 0) AppCore.saveSettings(AppCore.settingsMap, file);
		AppCore.getInstance().log(5, "EVENT, settings defaults set");
	}

	/** Rebuilds the default settings; without a default account the one the reset removed (AppCore.defaultAccount) is put back, or a new one is made. */
	public static void loadSettings(Activity a)
	{
		// Example: the reset removed the default account, AppCore.defaultAccount still holds it,
		// and accounts no longer contains it. It is then marked default ([1] "true"), put first,
		// and the list is saved. A new account is added only if there is still no default.
		if (!AppCore.hasDefaultAccount(a) && AppCore.defaultAccount != null && !AppCore.accounts.contains(AppCore.defaultAccount))
		{
			AppCore.defaultAccount.set(1, "true");
			AppCore.accounts.add(0, AppCore.defaultAccount);
			AppCore.saveList(AppCore.accounts, "softphoneaccounts");
		}
		if (!AppCore.hasDefaultAccount(a)) AppCore.addDefaultAccount();
		AppCore.defaultAccount = AppCore.getDefaultAccount(a);
		// A fresh map, so every earlier value, extra options included, is gone before the defaults
		// go in.
		AppCore.settingsMap = new HashMap<String, List<String>>();
		setDefaults(a);
		// The call log is emptied and marked unloaded, so the next logged call reads the file of
		// the account that is now active.
		PhoneService.callLogLoaded = false;
		PhoneService.callLog = new ArrayList<List<String>>();
	}

	/** "key=value": sets that setting. */
	public static void applyExtraOption(String option)
	{
		int p = option == null ? -1 : option.indexOf('=');
		// p is -1 without '=' and 0 for "=x", which has an empty key; both are ignored.
		if (p <= 0) return;
		String key = option.substring(0, p).trim();
		// Only the first '=' splits, so "a=b=c" sets a to "b=c"; both sides are trimmed.
		String value = option.substring(p + 1).trim();
		List<String> entry = AppCore.settingsMap.get(key);
		// An existing entry keeps its label and kind. An unknown key, or one with an empty list,
		// gets a one-item entry, which completeEntries rebuilds only if the key is a ROWS key.
		if (entry != null && entry.size() > 0) entry.set(0, value);
		else
		{
			entry = new ArrayList<String>();
			entry.add(value);
			AppCore.settingsMap.put(key, entry);
		}
		AppCore.getInstance().log(5, "EVENT, settings extra option " + key);
	}

	/** Tunneling goes through the tunnel (upper) server: supported once one is set. */
	public static boolean isTunnelingSupported()
	{
		// A value of spaces alone counts as unset.
		return AppCore.getInstance().getSetting("upperserver").trim().length() > 0;
	}

	/** Saves the settings, loads them into CallInfo and SipConfig and restarts the engine, which registers with them. */
	public static void applySipSettings()
	{
		AppCore.settingsMap.remove("");
		// the PIN of the upgrade dialog is kept with the account's settings
		if (SipConfig.upgradePin != null && SipConfig.upgradePin.length() > 0) AppCore.settingsMap.put("upgradepin", buildEntry(SipConfig.upgradePin, "", "", "", ""));
		// The map is saved first, then CallInfo is loaded, then the engine is started; the log
		// line shows the user and server just loaded.
		String file = AppCore.getInstance().getSettingsFile();
		if (file.length() > 0) AppCore.saveSettings(AppCore.settingsMap, file);
		CallInfo.load();
		AppCore.getInstance().log(4, "EVENT, settings applied for " + CallInfo.username + " at " + CallInfo.server);
		SipEngine.ensureStarted();
	}

	//--------------------- list ---------------------------------------------------------------------

	private static String[] split(String s)
	{
		// String.split on "" would give one empty item. An empty column gives no items here, so a
		// text row has no labels.
		return s.length() > 0 ? s.split("\\|") : new String[0];
	}

	private static int indexOf(String[] values, String value)
	{
		// Returns -1 when the value is absent; callers then show the raw value or select the first
		// spinner item.
		for (int i = 0; i < values.length; i++) if (values[i].equals(value)) return i;
		return -1;
	}

	private static int rowOf(String key)
	{
		// Returns -1 for a key that is not in ROWS.
		for (int i = 0; i < ROWS.length; i++) if (ROWS[i][0].equals(key)) return i;
		return -1;
	}

	/** Every row's key gets a whole entry; a value already set is kept. */
	private static void completeEntries()
	{
		SipConfig.getInstance();
		if (AppCore.settingsMap == null) AppCore.settingsMap = new HashMap<String, List<String>>();
		for (int i = 0; i < ROWS.length; i++)
		{
			List<String> e = AppCore.settingsMap.get(ROWS[i][0]);
			// Example: displayname stored as ["Desk"] by applyExtraOption becomes ["Desk","Display
			// name","text","",""]. A missing or empty entry gets the default instead.
			if (e == null || e.size() < 5) AppCore.settingsMap.put(ROWS[i][0], entryOf(ROWS[i], e == null || e.size() <= 0 ? defaultValue(ROWS[i]) : e.get(0)));
		}
	}

	private static HashMap<String, List<String>> copy(Map<String, List<String>> map)
	{
		HashMap<String, List<String>> c = new HashMap<String, List<String>>();
		// Each list is copied because edits change entries in place, as entry.set(0, …) does.
		// Shared lists would change the snapshot as well, and changed() would always be false.
		for (Map.Entry<String, List<String>> e : map.entrySet()) c.put(e.getKey(), e.getValue() == null ? null : new ArrayList<String>(e.getValue()));
		return c;
	}

	/** The text a row shows for its value. */
	private String shownValue(int position)
	{
		String[] row = ROWS[position];
		String v = AppCore.getInstance().getSetting(row[0]);
		String kind = row[2];
		// Any password shows as four stars whatever its length; an empty one shows nothing.
		if (kind.equals("password")) return v.length() > 0 ? "****" : "";
		String[] labels = split(row[5]);
		if (kind.equals("choice") || kind.equals("pick"))
		{
			int i = indexOf(split(row[4]), v);
			// Example: callmode "2" shows "VoIP, callback without network"; a value not in the
			// list shows as stored.
			return i >= 0 ? labels[i] : v;
		}
		if (kind.equals("codecs") || kind.equals("multi"))
		{
			String[] flags = v.split(",");
			String[] values = split(row[4]);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < labels.length; i++)
			{
				// codecs is positional, so "1,1,0,0,0,0,0,0,1" shows "PCMU, PCMA, Comfort noise".
				// multi lists values, so "2,3" shows "Software, Device".
				boolean on = kind.equals("codecs") ? (i < flags.length && flags[i].trim().equals("1")) : indexOf(flags, values[i]) >= 0;
				if (on) sb.append(sb.length() > 0 ? ", " : "").append(labels[i]);
			}
			return sb.toString();
		}
		// Text and server rows show the stored value unchanged.
		return v;
	}

	/** Reloads every row from AppCore.settingsMap. */
	public void refresh()
	{
		try
		{
			// Entries are completed first, so shownValue finds one for every row; rows is then
			// refilled in ROWS order.
			completeEntries();
			rows.clear();
			for (int i = 0; i < ROWS.length; i++)
			{
				Map<String, String> m = new HashMap<String, String>();
				m.put("label", ROWS[i][1]);
				m.put("value", shownValue(i));
				rows.add(m);
			}
			// onCreate calls refresh before it creates the adapter, hence the null check.
			if (adapter != null) adapter.notifyDataSetChanged();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings refresh", e);}
	}

	public void refreshRow(int position)
	{
		try
		{
			// Only that row's value is recomputed; an out-of-range position just notifies the
			// adapter.
			if (position >= 0 && position < rows.size()) rows.get(position).put("value", shownValue(position));
			adapter.notifyDataSetChanged();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings refreshRow", e);}
	}

	//--------------------- dialogs ------------------------------------------------------------------

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, settings onListItemClick " + position);
			// position doubles as the ROWS index because rows follows the ROWS order.
			editRow(position);
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onListItemClick", e);}
	}

	private AlertDialog.Builder builder(String title)
	{
		return new AlertDialog.Builder(this).setTitle(title);
	}

	private void editRow(final int position)
	{
		// The dialog is picked by the row's kind: an edit field for text and password, one for
		// server, a spinner for choice and pick, and checkboxes for everything else.
		String[] row = ROWS[position];
		String key = row[0], label = row[1], kind = row[2];
		String value = AppCore.getInstance().getSetting(key);
		String[] values = split(row[4]);
		String[] labels = split(row[5]);
		AlertDialog dialog;
		if (kind.equals("text") || kind.equals("password"))
		{
			currentKey = key; currentValue = value; currentLabel = label; currentType = kind; currentHint = row[4]; currentExtra = row[5];
			EditText edit = new EditText(this);
			edit.setSingleLine(true);
			edit.setText(value);
			// The field starts with the stored password, and the password input type hides what is
			// typed.
			if (kind.equals("password")) edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialog = builder(label).setView(edit)
					.setPositiveButton(R.string.btn_ok, new SettingsItemOkListener(this, edit, position))
					.setNegativeButton(R.string.btn_cancel, new SettingsItemCancelListener(this)).create();
			edit.setOnFocusChangeListener(new SettingsFocusListener(this, dialog));
		}
		else if (kind.equals("server"))
		{
			editKey = key; editValue = value; editLabel = label; editType = kind; editHint = row[4]; editExtra = row[5];
			EditText edit = new EditText(this);
			edit.setSingleLine(true);
			edit.setText(value);
			dialog = builder(label).setView(edit)
					.setPositiveButton(R.string.btn_ok, new SettingsTextSaveListener(this, edit, position))
					.setNegativeButton(R.string.btn_cancel, new SettingsDismissListener(this)).create();
			edit.setOnFocusChangeListener(new SettingsFocusSoftInputListener(this, dialog));
		}
		else if (kind.equals("choice") || kind.equals("pick"))
		{
			Spinner spinner = new Spinner(this);
			ArrayAdapter<String> items = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
			items.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(items);
			// indexOf gives -1 for a value not in the list, and Math.max turns that into 0, so the
			// first item is selected.
			spinner.setSelection(Math.max(0, indexOf(values, value)));
			// These dialogs have only an OK button and no cancel.
			dialog = builder(label).setView(spinner).setPositiveButton(R.string.btn_ok, new SettingsNoOpListener(this)).create();
			if (kind.equals("choice"))
			{
				currentKey = key; currentValue = value; currentLabel = label; currentType = kind; currentHint = row[4]; currentExtra = row[5];
				ready = false;
				spinner.setOnItemSelectedListener(new SettingsChoiceSelectedListener(this, values, dialog));
			}
			else
			{
				editKey = key; editValue = value; editLabel = label; editType = kind; editHint = row[4]; editExtra = row[5];
				spinnerReady = false;
				spinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this, values));
			}
		}
		else
		{
			// Every other kind, which here means codecs and multi, becomes a column of checkboxes,
			// one per value label.
			editKey = key; editValue = value; editLabel = label; editType = kind; editHint = row[4]; editExtra = row[5];
			LinearLayout box = new LinearLayout(this);
			box.setOrientation(LinearLayout.VERTICAL);
			CheckBox[] b = new CheckBox[labels.length];
			String[] flags = value.split(",");
			for (int i = 0; i < labels.length; i++)
			{
				b[i] = new CheckBox(this);
				b[i].setText(labels[i]);
				// The boxes use the same rules as shownValue, so they match what the row showed.
				b[i].setChecked(kind.equals("codecs") ? (i < flags.length && flags[i].trim().equals("1")) : indexOf(flags, values[i]) >= 0);
				box.addView(b[i]);
			}
			AlertDialog.Builder bd = builder(label).setView(box).setNegativeButton(R.string.btn_cancel, new SettingsCancelOptionListener(this));
			if (kind.equals("codecs"))
			{
				// The codecs listener takes exactly nine boxes, b[0] to b[8]. A codecs label count
				// other than nine needs this call changed as well.
				bd.setPositiveButton(R.string.btn_ok, new SettingsCheckBoxOkListener(this, b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8]));
			}
			else
			{
				// none (-1) excludes the others; each mode clears none and automatic, and the fallback keeps one box checked
				boolean any = false;
				for (int i = 0; i < b.length; i++) any |= b[i].isChecked();
				// b[1] is Automatic, value "0": a stored value such as "7" that matches no box
				// leaves Automatic checked.
				if (!any) b[1].setChecked(true);
				// Box i stands for value i of the row: -1, 0, 1, 2, 3, 4. Each listener gets its
				// own box first, then the other five; b[1] gets no click listener.
				b[0].setOnClickListener(new SettingsExclusiveBoxListener(this, b[0], b[1], b[2], b[3], b[4], b[5]));
				b[2].setOnClickListener(new SettingsSoftBoxListener(this, b[2], b[0], b[1], b[3], b[4], b[5]));
				b[3].setOnClickListener(new SettingsNativeBoxListener(this, b[3], b[0], b[1], b[2], b[4], b[5]));
				b[4].setOnClickListener(new SettingsFastBoxListener(this, b[4], b[0], b[1], b[2], b[3], b[5]));
				b[5].setOnClickListener(new SettingsDecreaseBoxListener(this, b[5], b[0], b[1], b[2], b[3], b[4]));
				bd.setPositiveButton(R.string.btn_ok, new SettingsMultiCheckOkListener(this, b[0], b[1], b[2], b[3], b[4], b[5]));
			}
			dialog = bd.create();
		}
		// Runs however the dialog closes, whether by OK, cancel or back, so the row then shows the
		// stored value.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface d)
			{
				refreshRow(position);
			}
		});
		dialog.show();
	}

	/** The tunnel server's dialog. */
	public void openTunnelingSettings()
	{
		try
		{
			// upperserver is a ROWS key, so rowOf finds it.
			editRow(rowOf("upperserver"));
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings openTunnelingSettings", e);}
	}

	public void showMessage(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showSaveError(String msg)
	{
		try
		{
			// After the warning, the title goes back to the plain settings label.
			builder(getResources().getString(R.string.warning)).setMessage(msg).setPositiveButton(R.string.btn_ok, new SettingsNoopDialogListener(this)).create().show();
			((TextView) findViewById(R.id.settings_title)).setText(R.string.label_settings);
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings showSaveError", e);}
	}

	private void linkButton(LinearLayout parent, int text, View.OnClickListener listener)
	{
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(listener);
		parent.addView(b);
	}

	/** Help: what the account needs, with links to create one or to find a provider. */
	public void showHelp()
	{
		try
		{
			LinearLayout box = new LinearLayout(this);
			box.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(this);
			text.setText(R.string.settings_help_text);
			box.addView(text);
			// The dialog is created before the buttons are added; they still show because the same
			// box is its view. The Close button is given the dialog.
			AlertDialog dialog = builder(getResources().getString(R.string.settings_help_title)).setView(box).create();
			linkButton(box, R.string.settings_new_user, new ServerAddressCreateAccountListener(this));
			linkButton(box, R.string.settings_voip_provider, new ServerAddressHelpProviderListener(this));
			linkButton(box, R.string.settings_close, new DialogCancelListener(this, dialog));
			dialog.show();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings showHelp", e);}
	}

	private void showUpgrade()
	{
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		EditText pin = new EditText(this);
		pin.setSingleLine(true);
		pin.setHint(R.string.settings_upgrade_pin);
		box.addView(pin);
		AlertDialog dialog = builder(getResources().getString(R.string.settings_menu_upgrade)).setView(box).create();
		// The upgrade button gets the PIN field and the dialog. applySipSettings later stores a
		// non-empty SipConfig.upgradePin as upgradepin.
		linkButton(box, R.string.settings_menu_upgrade, new UpgradeProDialogListener(this, pin, dialog));
		linkButton(box, R.string.settings_close, new DialogCancelListener(this, dialog));
		dialog.show();
	}

	public void createAccount()
	{
		try
		{
			startActivity(new Intent(this, NewUserReg.class));
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings createAccount", e);}
	}

	//--------------------- save, discard, exit ------------------------------------------------------

	public void saveSettings()
	{
		try
		{
			// A second save request while one is running is ignored.
			if (saving) return;
			saving = true;
			AppCore.getInstance().log(5, "EVENT, settings save");
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.saving));
			// The save runs in SettingsSaveTask with this screen attached; the progress dialog
			// stays until releaseResources or onDestroy.
			SettingsSaveTask task = new SettingsSaveTask();
			task.settings = this;
			task.execute();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings saveSettings", e);}
	}

	/** For brand 25 before applying: the account needs a user name and a password. */
	String validateSettings()
	{
		// Either field empty gives "error, " plus the warning text; with both set the result is
		// "".
		if (AppCore.getInstance().getSetting("sipusername").length() <= 0 || AppCore.getInstance().getSetting("password").length() <= 0)
			return "error, " + getResources().getString(R.string.warning_msg_1);
		return "";
	}

	/** Puts back the settings the screen was opened (or last saved) with. */
	public void discardChanges()
	{
		try
		{
			// Nothing happens without a snapshot, or when another account's file is now active, so
			// old values never land in another account's file.
			if (savedMap == null || !savedFile.equals(AppCore.getInstance().getSettingsFile())) return;
			// Copied again so that savedMap stays unchanged for later comparisons.
			AppCore.settingsMap = copy(savedMap);
			if (savedFile.length() > 0) AppCore.saveSettings(AppCore.settingsMap, savedFile);
			// CallInfo is reloaded and the rows redrawn, so both match the restored values.
			CallInfo.load();
			refresh();
			AppCore.getInstance().log(5, "EVENT, settings changes discarded");
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings discardChanges", e);}
	}

	/** Closes the progress dialog; after the leave alert's discard it also undoes the changes. */
	public void releaseResources()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			progressDialog = null;
			// Changes are undone only after the leave alert's discard, and only when no save is
			// running.
			if (PhoneService.settingsDiscarded && !saving) discardChanges();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings releaseResources", e);}
	}

	private boolean changed()
	{
		// Lists compare element by element, so a value changed and then set back counts as
		// unchanged; without a snapshot nothing counts as changed.
		return savedMap != null && !savedMap.equals(AppCore.settingsMap);
	}

	private void snapshot()
	{
		// Entries are completed first; otherwise the first refresh would add them and make
		// changed() true without any edit.
		completeEntries();
		savedMap = copy(AppCore.settingsMap);
		savedFile = AppCore.getInstance().getSettingsFile();
	}

	//--------------------- lifecycle ----------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setContentView(R.layout.settings);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			instance = this;
			activity = this;
			String from = getIntent().getStringExtra("from");
			if (from != null) openedFrom = from;
			// Flags from an earlier visit are cleared before this one starts.
			PhoneService.settingsSaved = false;
			PhoneService.settingsDiscarded = false;
			PhoneService.setupCancelled = false;
			// The snapshot is taken before the first refresh and before any edit.
			snapshot();
			refresh();
			// Built after refresh, so rows is already filled; labels go to setting_label and
			// values to setting_value.
			adapter = new SettingsAdapter(this, rows, new String[] {"label", "value"}, new int[] {R.id.setting_label, R.id.setting_value});
			setListAdapter(adapter);
			findViewById(R.id.settings_discard).setOnClickListener(new SettingsDiscardClickListener(this));
			findViewById(R.id.settings_newuser).setOnClickListener(new SettingsNewUserListener(this));
			findViewById(R.id.settings_help).setOnClickListener(new SettingsHelpListener(this));
			AppCore.getInstance().log(5, "EVENT, settings opened from " + openedFrom);
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onCreate", e);}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			instance = this;
			activity = this;
			// another account was made the default (Accounts): its settings are the ones edited now
			if (!savedFile.equals(AppCore.getInstance().getSettingsFile())) snapshot();
			// The rows are rebuilt on every resume.
			refresh();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onResume", e);}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (instance == this) instance = null;
			if (activity == this) activity = null;
			super.onDestroy();
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onDestroy", e);}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			// Back with unsaved changes, and no save running, shows the leave alert and consumes
			// the key; otherwise Back closes the screen as usual.
			if (keyCode == KeyEvent.KEYCODE_BACK && changed() && !saving)
			{
				AppCore.getInstance().log(5, "EVENT, settings OnSettingsCloseAlert");
				builder(getResources().getString(R.string.label_settings)).setMessage(R.string.settings_close_msg)
						.setPositiveButton(R.string.menu_save, new SettingsCloseSaveListener(this))
						.setNegativeButton(R.string.settings_discard, new SettingsDiscardListener(this)).create().show();
				return true;
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onKeyDown", e);}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Every item has order 0, so they appear in the order they are added.
		menu.add(0, MENU_SAVE, 0, R.string.menu_save);
		menu.add(0, MENU_ACCOUNTS, 0, R.string.settings_menu_accounts);
		menu.add(0, MENU_RESET, 0, R.string.settings_menu_reset);
		menu.add(0, MENU_UPGRADE, 0, R.string.settings_menu_upgrade);
		menu.add(0, MENU_EXIT, 0, R.string.settings_menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case MENU_SAVE:
					saveSettings();
					return true;
				case MENU_ACCOUNTS:
					startActivity(new Intent(this, Accounts.class));
					return true;
				case MENU_RESET:
					AlertDialog reset = builder(getResources().getString(R.string.settings_menu_reset)).setMessage(R.string.settings_reset_msg1)
							.setPositiveButton(R.string.settings_menu_reset, new SettingsResetConfirmListener(this))
							.setNeutralButton(R.string.settings_reset_all, new SettingsResetListener(this))
							.setNegativeButton(R.string.btn_cancel, new SettingsCancelDialogListener(this)).create();
					// the reset writes a new default account's file: a discard afterwards puts the old values into it
					reset.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface d)
						{
							// Runs on any dismissal, cancel included. savedMap is kept, so
							// changed() now compares the current values with the old snapshot.
							savedFile = AppCore.getInstance().getSettingsFile();
							refresh();
						}
					});
					reset.show();
					return true;
				case MENU_UPGRADE:
					showUpgrade();
					return true;
				case MENU_EXIT:
					// Exit is confirmed first; both listeners get this screen.
					builder(getResources().getString(R.string.settings_menu_exit)).setMessage(R.string.settings_exit_msg)
							.setPositiveButton(R.string.settings_menu_exit, new SettingsExitListener(this))
							.setNegativeButton(R.string.btn_cancel, new SettingsExitCancelListener(this)).create().show();
					return true;
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "settings onOptionsItemSelected", e);}
		// Other ids, or a failure above, fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
