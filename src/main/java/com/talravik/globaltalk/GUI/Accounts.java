// The accounts screen (from the settings menu): the accounts with their default mark; add, delete, and tap one to make it the default.
package com.talravik.globaltalk.GUI;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmelio.mizudroid.sipstack.SipEngine;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists AppCore.accounts with their default flag and lets the user add, delete or pick the default
 * account. Every change ends in refreshList, which saves the list and recomputes
 * AppCore.defaultAccount. When the active settings file differs from loadedFile, it also reloads
 * settings, call info and call log, and restarts the SIP engine on a worker thread. The static
 * instance and releaseUri are exposed to other classes.
 */
public class Accounts extends ListActivity
{
	public static Accounts instance = null;
	public static String releaseUri = "";

	private static final String ACCOUNTS_FILE = "softphoneaccounts";
	private static final int MENU_ADD = 1;

	/** The settings file AppCore.settingsMap was loaded from. */
	private String loadedFile = "";

	/** Brand 39: frees the account's device at the provider, the host of the registration address. */
	public static void removeAccountFromServer(String user, String pass, String deviceId)
	{
		try
		{
			// The leading "*" is stripped as in AppCore.sendRequest; only the scheme and authority
			// of the registration address are kept, and its path is replaced by /release.
			Uri reg = Uri.parse(AppCore.getInstance().getSetting("new_user_reg_uri").trim().replaceFirst("^\\*", ""));
			// Each value is URL-encoded in UTF-8 so an & or = in a password can't split the query;
			// the URL is stored in releaseUri before the thread starts, and any failure is logged
			// with no thread started.
			releaseUri = reg.getScheme() + "://" + reg.getEncodedAuthority() + "/release?username=" + URLEncoder.encode(user, "UTF-8")
					+ "&password=" + URLEncoder.encode(pass, "UTF-8") + "&deviceid=" + URLEncoder.encode(deviceId, "UTF-8");
			new AccountsReleaseDeviceThread().start();
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts removeAccountFromServer", e);}
	}

	public void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/** Saves AppCore.accounts, loads the default account's settings when it changed, and redraws the list. */
	public void refreshList(int position)
	{
		try
		{
			if (AppCore.accounts.size() <= 0)
			{
				// the last account was deleted: a new default one
				AppCore.defaultAccount = null;
				Settings.loadSettings(this);
			}
			AppCore.saveList(AppCore.accounts, ACCOUNTS_FILE);
			AppCore.defaultAccount = AppCore.getDefaultAccount(this);
			String file = AppCore.getInstance().getSettingsFile();
			// Only a change of default account changes the settings file; onCreate seeds
			// loadedFile so the first refresh skips this block.
			if (!file.equals(loadedFile))
			{
				// A new account without a file starts from an empty map, which setDefaults fills;
				// a file that loads empty is filled the same way.
				AppCore.settingsMap = AppCore.fileExists(file) ? AppCore.loadSettings(file) : new HashMap<String, List<String>>();
				if (AppCore.settingsMap.size() <= 0) Settings.setDefaults(this);
				loadedFile = file;
				// CallInfo.load runs after the map is replaced, as in AppCore.onCreate, because
				// account values come from the settings; the call log is then emptied and marked
				// not loaded.
				CallInfo.load();
				PhoneService.callLogLoaded = false;
				PhoneService.callLog = new ArrayList<List<String>>();
				AppCore.getInstance().log(4, "EVENT, accounts default account is now " + AppCore.defaultAccount.get(0));
				// the engine registers the new default account
				new Thread(new Runnable()
				{
					public void run()
					{
						// Stop then start runs on its own thread so the UI thread stays free while
						// the engine restarts.
						SipEngine.stop();
						SipEngine.ensureStarted();
					}
				}, "AccountsSwitch").start();
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < AppCore.accounts.size(); i++)
			{
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("name", AppCore.accounts.get(i).get(0));
				// Only the exact text "true" checks the box; the keys "default" and "name" bind to
				// account_default and account_name in that order.
				m.put("default", Boolean.valueOf("true".equals(AppCore.accounts.get(i).get(1))));
				rows.add(m);
			}
			setListAdapter(new AccountsRowAdapter(this, rows, new String[] {"default", "name"}, new int[] {R.id.account_default, R.id.account_name}));
			// Out-of-range positions, such as 0 on an empty list, leave the selection alone.
			if (position >= 0 && position < rows.size()) setSelection(position);
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts refreshList", e);}
	}

	/** The row's delete button (accounts_row): asks before deleting. */
	public void DeleteAccountClickHandle(View view)
	{
		try
		{
			// A negative position means the button's row isn't in the list, which ends the
			// handler.
			int position = getListView().getPositionForView(view);
			AppCore.getInstance().log(5, "EVENT, accounts DeleteAccountClickHandle " + position);
			if (position < 0) return;
			new AlertDialog.Builder(this).setTitle(AppCore.accounts.get(position).get(0)).setMessage(R.string.accounts_delete_msg)
					.setPositiveButton(R.string.btn_ok, new DeleteAccountClickListener(this, position))
					.setNegativeButton(R.string.btn_cancel, null).create().show();
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts DeleteAccountClickHandle", e);}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, accounts onListItemClick " + position);
			// Exactly one account ends up "true": tapping row 1 of three gives false, true, false;
			// refreshList then switches settings if the default's file changed.
			for (int i = 0; i < AppCore.accounts.size(); i++) AppCore.accounts.get(i).set(1, i == position ? "true" : "false");
			refreshList(position);
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts onListItemClick", e);}
	}

	private void addAccount()
	{
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		EditText name = new EditText(this);
		name.setSingleLine(true);
		name.setHint(R.string.accounts_name_hint);
		box.addView(name);
		CheckBox keep = new CheckBox(this);
		keep.setText(R.string.accounts_keep_settings);
		box.addView(keep);
		// OK passes the name field and keep box to AddAccountOkListener; Cancel goes to
		// AddAccountCancelListener.
		new AlertDialog.Builder(this).setTitle(R.string.accounts_add).setView(box)
				.setPositiveButton(R.string.btn_ok, new AddAccountOkListener(this, name, keep))
				.setNegativeButton(R.string.btn_cancel, new AddAccountCancelListener(this)).create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			AppCore.initActivity(this);
			setTitle(R.string.settings_menu_accounts);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);
			instance = this;
			// Seeded before refreshList(0) so the first refresh sees no settings change and
			// doesn't restart the engine.
			loadedFile = AppCore.getInstance().getSettingsFile();
			refreshList(0);
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts onCreate", e);}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Clears instance only while it still points here, so a newer Accounts screen created
			// first keeps its reference.
			if (instance == this) instance = null;
			super.onDestroy();
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts onDestroy", e);}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_ADD, 0, R.string.accounts_add);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			if (item.getItemId() == MENU_ADD)
			{
				addAccount();
				return true;
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "accounts onOptionsItemSelected", e);}
		// Other items, and an exception in addAccount, fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
