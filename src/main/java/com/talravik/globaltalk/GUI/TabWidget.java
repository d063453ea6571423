// The launcher: a tab host with the dial pad, contacts, call log and speed dial; it starts PhoneService, holds the dial pad tab's options menu, the start help, the offer to save a number, the exit and the ad banner stand-in.
package com.talravik.globaltalk.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

public class TabWidget extends TabActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to that activity, so an
	 * older TabWidget's destroy never clears a newer one.
	 */
	public static TabWidget instance = null;
	public static String registerBackup = "";		// saved "register" setting; RegisterCheckRunnable puts it back after a reconnect

	/**
	 * The three tab arrays run in parallel: index i gives a tab's tag, label and activity. addTabs
	 * and switchTab rely on this order, and the tags are the values taken by the "tab" extra.
	 */
	static final String[] TAB_TAGS = {"phone", "contacts", "callog", "speeddial"};
	static final int[] TAB_LABELS = {R.string.tab_phone, R.string.tab_contacts, R.string.tab_calllog, R.string.tab_speeddial};
	static final Class[] TAB_CLASSES = {Phone.class, ContactsList.class, CallLogList.class, SpeedDial.class};
	/**
	 * Ids of the dial pad tab's items only; items of other tabs are passed to that tab's activity
	 * before these ids are checked.
	 */
	static final int MENU_VOICEMAIL = 1, MENU_RECHARGE = 2, MENU_P2P = 3, MENU_CALLACCESS = 4, MENU_CALLBACK = 5, MENU_SETTINGS = 6, MENU_EXIT = 7, MENU_VIDEOCALL = 8, MENU_RECONNECT = 9;

	Menu optionsMenu = null;
	/**
	 * Set in onPrepareOptionsMenu and read in onOptionsItemSelected, so a selection is handled for
	 * the tab that built the menu.
	 */
	String currentTab = "phone";
	boolean childMenu = false;		// a tab activity builds or handles the menu; one without its own hands it back here
	View adView = null;
	View adPlaceholder = null;
	View contentLayout = null;
	View bottomLayout = null;
	final Handler handler = new Handler();
	/**
	 * A single instance, so onDestroy can remove it from handler if it is still queued.
	 */
	final Runnable exitTask = new TabExitTask(this);

	@Override
	protected void onCreate(Bundle icicle)
	{
		try
		{
			super.onCreate(icicle);
			instance = this;
			AppCore.getInstance().log("EVENT, tabs onCreate", 5);
			AppCore.initActivity(this);
			setContentView(R.layout.tabwidget);
			AppCore.applyActivityStyle(this);
			AppCore.getInstance().registerActivity(this);

			// Repeated on every new TabWidget; Android keeps one service instance and only
			// delivers the start again.
			startService(new Intent(this, PhoneService.class));

			contentLayout = findViewById(R.id.tab_content_layout);
			bottomLayout = findViewById(R.id.tab_bottom_layout);
			adPlaceholder = findViewById(R.id.ad_placeholder);
			// ad_view is cast to WebView below; if that or any later step throws, the catch logs
			// it and the remaining steps, tabs included, are skipped.
			adView = findViewById(R.id.ad_view);
			((WebView)adView).setWebViewClient(new TabAdWebViewClient(this));
			((WebView)adView).loadUrl("file:///android_asset/ad.html");
			adPlaceholder.setOnClickListener(new TabClickListener(this));
			findViewById(R.id.btn_help).setOnClickListener(new TabAltClickListener(this));

			addTabs();
			handleIntent(getIntent());
			// The listener is attached only after the tabs exist and the intent's tab is chosen,
			// so those first switches do not reach it.
			getTabHost().setOnTabChangedListener(new TabChangeListener(this));
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onCreate", e);}
	}

	private void addTabs()
	{
		TabHost host = getTabHost();
		for (int i = 0; i < TAB_TAGS.length; i++)
		{
			host.addTab(host.newTabSpec(TAB_TAGS[i]).setIndicator(getString(TAB_LABELS[i])).setContent(new Intent(this, TAB_CLASSES[i])));
		}
	}

	// Extra "tab" selects a tab; a tel:/sip: number or a contact's URI in the data is dialled (a contact with several numbers asks which)
	private void handleIntent(Intent intent)
	{
		String tab = intent.getStringExtra("tab");
		if (tab != null && tab.length() > 0) getTabHost().setCurrentTabByTag(tab);
		Uri data = intent.getData();
		if (data == null) return;
		String[] numbers;
		// A content URI is treated as a contact: its last path segment goes to
		// AppCore.getContactPhones, and column 0 of each row is a number. Any other scheme gives
		// the part after the colon, e.g. tel:123 gives "123".
		if ("content".equals(data.getScheme()))
		{
			String[][] phones = AppCore.getContactPhones(data.getLastPathSegment());
			numbers = new String[phones.length];
			for (int i = 0; i < phones.length; i++) numbers[i] = phones[i][0];
		}
		else numbers = new String[] {data.getSchemeSpecificPart()};
		// A contact with no numbers does nothing; with several numbers the picker lists the raw
		// numbers.
		if (numbers.length == 1) dialNumber(numbers[0]);
		else if (numbers.length > 1)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(numbers, new TabListItemClickListener(this, numbers));
			builder.setNegativeButton(getString(R.string.btn_cancel), new TabDismissListener(this));
			builder.create().show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		try
		{
			super.onNewIntent(intent);
			// After setIntent, getIntent returns this intent rather than the one that started the
			// activity.
			setIntent(intent);
			handleIntent(intent);
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onNewIntent", e);}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			AppCore.getInstance().log("EVENT, tabs onResume", 5);
			setTitle(PhoneService.getStatus());		// the SIP status line; PhoneService updates it as it changes
			// the first-start settings were cancelled and the dial pad closed itself for missing credentials: nothing to show
			if (PhoneService.setupCancelled && Phone.instance == null) PhoneService.exitApp = true;
			// Both flags are reset on every resume, so they act only on the first resume after
			// setup or settings.
			PhoneService.setupCancelled = false;
			PhoneService.settingsDiscarded = false;
			if (PhoneService.exitApp)
			{
				// Posted rather than run, so onResume returns first; the return also skips the
				// refresh and the save offer.
				handler.post(exitTask);
				return;
			}
			if (PhoneService.settingsSaved)
			{
				// Cleared before posting, so one save leads to one refresh.
				PhoneService.settingsSaved = false;
				handler.post(new TabRefreshRunnable(this));
			}
			// Needs the pending flag, a stored number and a savetocontacts value other than "0";
			// "1", for example, shows the offer.
			if (PhoneService.offerSavePending && PhoneService.offerSaveNumber.length() > 0 && !AppCore.getInstance().getSetting("savetocontacts").equals("0"))
			{
				offerSaveContact(PhoneService.offerSaveNumber);
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onResume", e);}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			super.onDestroy();
			// A queued exit task must not run after the activity is destroyed.
			handler.removeCallbacks(exitTask);
			// The service is stopped only when an exit was requested; any other destroy leaves it
			// running, and the flag is reset for the next start.
			if (PhoneService.exitApp)
			{
				PhoneService.exitApp = false;
				stopService(new Intent(this, PhoneService.class));
			}
			AppCore.getInstance().log("EVENT, tabs destroyed", 5);
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onDestroy", e);}
		// Outside the try, so instance is cleared even when a step above throws.
		if (instance == this) instance = null;
	}

	public void openSettings(String from)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, tabs openSettings " + from);
			Intent i = new Intent(this, Settings.class);
			// "from" tells Settings where it was opened from; the menu passes "frommenu".
			i.putExtra("from", from);
			startActivity(i);
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs openSettings", e);}
	}

	// Selects the tab whose activity is cls (a full name, ".Name" or "Name" in package pack)
	public void switchTab(String pack, String cls)
	{
		try
		{
			// With pack "com.talravik.globaltalk.GUI", both "SpeedDial" and ".SpeedDial" become
			// "com.talravik.globaltalk.GUI.SpeedDial", which selects index 3. A name with a dot
			// elsewhere is used as given, and no match leaves the tab unchanged.
			String name = cls.startsWith(".") ? pack + cls : (cls.indexOf('.') < 0 ? pack + "." + cls : cls);
			for (int i = 0; i < TAB_CLASSES.length; i++)
			{
				if (TAB_CLASSES[i].getName().equals(name)) getTabHost().setCurrentTab(i);
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs switchTab", e);}
	}

	// Re-creates the tabs and their activities, keeping the current tab
	public void refreshTabs()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, tabs refreshTabs");
			TabHost host = getTabHost();
			String tab = host.getCurrentTabTag();
			// The listener is detached while the tabs are cleared and re-added, so those changes
			// do not reach it.
			host.setOnTabChangedListener(null);
			// Child activities are destroyed first, so addTabs starts new ones instead of reusing
			// the ones kept under the same tags.
			getLocalActivityManager().removeAllActivities();
			host.clearAllTabs();
			addTabs();
			host.setCurrentTabByTag(tab);
			host.setOnTabChangedListener(new TabChangeListener(this));
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs refreshTabs", e);}
	}

	public void dialNumber(String number)
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, tabs dialNumber " + number);
			getTabHost().setCurrentTabByTag("phone");
			// The dial pad tab is selected first so its activity can exist; if Phone.instance is
			// still null, nothing is dialled.
			if (Phone.instance != null) Phone.instance.startCallActivity(number, false);
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs dialNumber", e);}
	}

	public void saveToContacts(String number)
	{
		try
		{
			Intent i = new Intent(this, AddEditContact.class);
			// AddEditContact opens in "add" mode with the number filled in.
			i.putExtra("action", "add");
			i.putExtra("numbertoadd", number);
			startActivity(i);
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs saveToContacts", e);}
	}

	// After a call to a number that is no contact: Save / Cancel, "don't ask again", closed by itself after 15 s
	void offerSaveContact(String number)
	{
		// Cleared first, so a later resume does not offer the same number again, even if building
		// the dialog fails.
		PhoneService.offerSavePending = false;
		View view = getLayoutInflater().inflate(R.layout.adialog_offer_save, null);
		((TextView)view.findViewById(R.id.offer_save_text)).setText(getString(R.string.offer_save_msg, number));
		CheckBox dontAsk = (CheckBox)view.findViewById(R.id.offer_save_dont_ask);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.calllog_save_to_ct));
		dialog.show();
		// The buttons belong to the inflated layout, not to the dialog's own buttons, so each one
		// gets the dialog and the checkbox.
		view.findViewById(R.id.btn_offer_save).setOnClickListener(new OfferSaveContactSaveListener(this, dontAsk, number, dialog));
		view.findViewById(R.id.btn_offer_cancel).setOnClickListener(new OfferSaveContactCancelListener(this, dontAsk, dialog));
		// After 15000 ms OfferSaveContactRunnable receives the same dialog and checkbox.
		handler.postDelayed(new OfferSaveContactRunnable(this, dontAsk, dialog), 15000L);
	}

	public void showStartHelp()
	{
		try
		{
			AppCore.getInstance().log(5, "EVENT, tabs StartARTCLHelp");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.start_help_title));
			builder.setMessage(getString(R.string.start_help_text));
			builder.setPositiveButton(getString(R.string.btn_ok), new StartHelpCloseListener(this));
			builder.create().show();
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs showStartHelp", e);}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// When a child hands the menu back while it is being built for it, this returns at once
		// and avoids a loop between parent and child.
		if (childMenu) return true;
		optionsMenu = menu;
		return true;
	}

	// The dial pad tab's menu is built here from what Phone offers; the other tabs build their own
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (childMenu) return true;
		try
		{
			optionsMenu = menu;
			// Cleared on each call, because onPrepareOptionsMenu runs before every showing and the
			// items depend on the tab and on the CallInfo URLs.
			menu.clear();
			currentTab = getTabHost().getCurrentTabTag();
			if ("phone".equals(currentTab))
			{
				menu.add(0, MENU_VIDEOCALL, 0, getString(R.string.menu_video_call));
				menu.add(0, MENU_VOICEMAIL, 0, getString(R.string.menu_voicemail));
				// Recharge, phone-to-phone and callback appear only when CallInfo holds a
				// non-empty URL for them.
				if (CallInfo.rechargeUrl.length() > 0) menu.add(0, MENU_RECHARGE, 0, getString(R.string.credit_recharge_title));
				if (CallInfo.phone2PhoneUrl.length() > 0) menu.add(0, MENU_P2P, 0, getString(R.string.phone2phone_title));
				menu.add(0, MENU_CALLACCESS, 0, getString(R.string.callaccess_title));
				if (CallInfo.callbackUrl.length() > 0) menu.add(0, MENU_CALLBACK, 0, getString(R.string.menu_callback));
				menu.add(0, MENU_RECONNECT, 0, getString(R.string.menu_reconnect));
				menu.add(0, MENU_SETTINGS, 0, getString(R.string.label_settings));
				menu.add(0, MENU_EXIT, 0, getString(R.string.menu_exit));
			}
			else if (getCurrentActivity() != null)
			{
				childMenu = true;
				getCurrentActivity().onCreateOptionsMenu(menu);
				getCurrentActivity().onPrepareOptionsMenu(menu);
			}
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onPrepareOptionsMenu", e);}
		// Reset after the child has run, and also after an exception, so the next menu starts in
		// parent mode.
		childMenu = false;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Re-entry from a child that hands the item back is reported as not handled.
		if (childMenu) return false;
		boolean ret = true;
		try
		{
			AppCore.getInstance().log(5, "EVENT, tabs onOptionsItemSelected " + item.getItemId());
			// Read once. Settings, reconnect and exit work without it; the other dial pad items
			// report not handled when it is null.
			Phone phone = Phone.instance;
			if (!"phone".equals(currentTab))
			{
				Activity child = getCurrentActivity();
				childMenu = true;
				// A missing child, or a child that does not handle the item, returns false.
				ret = child != null && child.onOptionsItemSelected(item);
			}
			else if (item.getItemId() == MENU_SETTINGS) openSettings("frommenu");
			else if (item.getItemId() == MENU_RECONNECT) Phone.reconnect();
			else if (item.getItemId() == MENU_EXIT)
			{
				// exitApp is set before the task is posted, so onDestroy also stops PhoneService.
				PhoneService.exitApp = true;
				handler.post(exitTask);
			}
			else if (phone == null) ret = false;
			else if (item.getItemId() == MENU_VIDEOCALL) phone.callOnClick(true);
			else if (item.getItemId() == MENU_VOICEMAIL) phone.voicemailOnClick();
			else if (item.getItemId() == MENU_RECHARGE) phone.creditRecharge();
			else if (item.getItemId() == MENU_P2P) phone.phone2Phone();
			else if (item.getItemId() == MENU_CALLACCESS) phone.callAccessNumber();
			else if (item.getItemId() == MENU_CALLBACK) phone.handleCallback(phone.numberField.getText().toString().trim(), phone);
			else ret = false;
		} catch (Throwable e) {AppCore.getInstance().log(2, "tabs onOptionsItemSelected", e);}
		// Reset whatever path was taken, so the next selection is checked in parent mode.
		childMenu = false;
		return ret;
	}
}
