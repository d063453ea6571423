/*
 * Launches the TabWidget activity under Robolectric with a configured account and checks the
 * launcher's own behaviour. That covers the dial pad menu's items and their actions, the
 * first-start warning, tab selection by activity class, and the help dialog. It also covers the
 * offer to save a called number, choosing among a contact's numbers, and the ad view's error
 * handling. setUp stores the settings, reloads CallInfo, and resets the PhoneService statics the
 * tests set or read, because those statics outlive a single test.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import com.talravik.globaltalk.stubs.ContactsStandIn;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's own jobs: the dial pad tab's menu and the exit, tab switching, start help, offer to save, picking one of a contact's numbers, the ad banner stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabWidgetTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With a user name and password stored, launching shows no missing-credentials warning;
        // firstStartWithoutCredentialsShowsTheWarning blanks the password to get it.
        AppCore.getInstance().setSetting("sipusername", "alice");
        AppCore.getInstance().setSetting("password", "secret");
        AppCore.getInstance().setSetting("serveraddress_orig", "127.0.0.1:5070");
        // Reloaded after the settings are written; tests that change a setting call it again
        // before launching.
        CallInfo.load();
        PhoneService.callLog = new ArrayList<List<String>>();
        PhoneService.exitApp = false;
        PhoneService.offerSavePending = false;
    }

    private ActivityController<TabWidget> launch(Intent intent) {
        ActivityController<TabWidget> c = Robolectric.buildActivity(TabWidget.class, intent).setup();
        // Runs the tasks that launch left on the main looper before the test inspects dialogs or
        // tabs.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static List<String> titles(RoboMenu menu) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) out.add(menu.getItem(i).getTitle().toString());
        return out;
    }

    private static ContentValues values(String key, String value) {
        ContentValues v = new ContentValues();
        v.put(key, value);
        return v;
    }

    @Test
    public void phoneTabMenuOpensSettingsAndExits() {
        // The recharge URL is set and CallInfo reloaded before launch; the menu check below
        // expects a Credit recharge item.
        AppCore.getInstance().setSetting("rechargeurl", "http://127.0.0.1:1/recharge");
        CallInfo.load();
        ActivityController<TabWidget> c = launch(new Intent(app, TabWidget.class));
        TabWidget tabs = c.get();
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        // containsAll lets the menu hold other items, in any order.
        assertTrue(titles(menu).containsAll(List.of("Voicemail", "Credit recharge", "Call through an access number", "Settings", "Exit")));
        tabs.onOptionsItemSelected(menu.findItem(TabWidget.MENU_SETTINGS));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
        // The settings screen is opened with the same "from" extra that SettingsTest.open
        // supplies.
        assertEquals("frommenu", settings.getStringExtra("from"));
        tabs.onOptionsItemSelected(menu.findItem(TabWidget.MENU_EXIT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.isFinishing());
        c.destroy();
        // Exit finishes the launcher without setting the service's exitApp flag, which is still
        // false after destroy.
        assertFalse(PhoneService.exitApp);
    }

    @Test
    public void firstStartWithoutCredentialsShowsTheWarning() {
        AppCore.getInstance().setSetting("password", "");
        CallInfo.load();
        launch(new Intent(app, TabWidget.class));
        assertEquals(app.getString(R.string.warning_msg_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void switchTabSelectsByClassAndRefreshKeepsTheTab() {
        TabWidget tabs = launch(new Intent(app, TabWidget.class)).get();
        // The class may be given relative to the package with a leading dot, or in full as in the
        // next call; either form selects the tab of that activity.
        tabs.switchTab(app.getPackageName(), ".SpeedDial");
        assertEquals("speeddial", tabs.getTabHost().getCurrentTabTag());
        tabs.switchTab(app.getPackageName(), Phone.class.getName());
        Phone before = Phone.instance;
        // refreshTabs rebuilds the tab activities, so Phone.instance changes, while the current
        // tab stays "phone" and the count stays at four.
        tabs.refreshTabs();
        assertEquals("phone", tabs.getTabHost().getCurrentTabTag());
        assertNotSame(before, Phone.instance);
        assertEquals(4, tabs.getTabWidget().getTabCount());
    }

    @Test
    public void helpOpensTheStartHelp() {
        TabWidget tabs = launch(new Intent(app, TabWidget.class)).get();
        tabs.findViewById(R.id.btn_help).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Getting started", shadowOf(help).getTitle().toString());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
    }

    @Test
    public void offerToSaveACalledNumberOpensAddContact() {
        // Set before launch: the pending flag makes the new launcher show the offer for this
        // number.
        PhoneService.offerSavePending = true;
        PhoneService.offerSaveNumber = "4930111";
        launch(new Intent(app, TabWidget.class));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.btn_offer_save).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddEditContact.class.getName(), add.getComponent().getClassName());
        assertEquals("add", add.getStringExtra("action"));
        assertEquals("4930111", add.getStringExtra("numbertoadd"));
        assertFalse(offer.isShowing());
    }

    @Test
    public void contactWithTwoNumbersAsksWhichToDial() {
        // A fresh, empty ContactsStandIn, so rows from other tests cannot add choices.
        ContactsStandIn.register();
        // The raw contact's id, parsed from the returned URI, doubles as the contact id in the
        // view URI below.
        long id = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values(ContactsContract.RawContacts.ACCOUNT_NAME, "local")));
        for (String n : new String[] {"111", "222"}) {
            ContentValues v = values(ContactsContract.Data.RAW_CONTACT_ID, Long.toString(id));
            v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, n);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.android.contacts/contacts/" + id), app, TabWidget.class));
        // Item indexes start at 0, so item 1 is the second number and the call screen gets "222".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("222", call.getStringExtra("number"));
    }

    @Test
    public void adLoadErrorHidesThePlaceholder() {
        TabWidget tabs = launch(new Intent(app, TabWidget.class)).get();
        WebView ad = tabs.findViewById(R.id.ad_view);
        assertEquals("file:///android_asset/ad.html", shadowOf(ad).getLastLoadedUrl());
        // Reports a load error for the ad URL through the WebViewClient the launcher installed,
        // which must hide the placeholder view.
        shadowOf(ad).getWebViewClient().onReceivedError(ad, -2, "offline", "file:///android_asset/ad.html");
        assertEquals(View.GONE, tabs.findViewById(R.id.ad_placeholder).getVisibility());
    }
}
