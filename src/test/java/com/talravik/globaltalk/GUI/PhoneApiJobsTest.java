/*
 * Exercises the dial pad's provider jobs through the UI. setUp starts a ProviderApiServer with one
 * user, a recharge PIN and a rate, points the account's job URL settings at it, reloads CallInfo
 * and launches TabWidget so Phone is the current tab. Tests pick items from TabWidget's options
 * menu, fill the AlertDialog each item opens and confirm it. They then check toasts, stored
 * settings, started activities and the requests the server recorded. Dialog steps idle the main
 * looper because dialogs and toasts are posted there; server answers arrive asynchronously, so
 * their toasts are polled.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The provider jobs of the Phone tab (callback, phone to phone, recharge, voicemail, access number, rating) against the provider API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneApiJobsTest {
    /** Own SIP names, so that runs sharing the stand-in SIP server do not meet. */
    private final String user = "ann" + System.nanoTime() % 100000, callee = "4930" + System.nanoTime() % 100000;
    private ProviderApiServer api;
    private TabWidget tabs;
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        // The user starts with credit 10 and the PIN adds 5, giving the 15 the recharge test
        // expects; the "4930" rate matches the rating test's callee, whose name starts with
        // "4930".
        api = new ProviderApiServer().user(user, "secret", 10).pin("123456", 5).rate("4930", "0.02");
        // The leading "*" is kept as stored settings have it; the upper-case words are
        // placeholders the app fills in, and each setting below appends its apientry name and its
        // own placeholders.
        String base = "*http://127.0.0.1:" + api.start(0) + "/mvapireq/?authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&apientry=";
        AppCore app = AppCore.getInstance();
        app.setSetting("sipusername", user);
        app.setSetting("password", "secret");
        app.setSetting("serveraddress_orig", Kamailio.SERVER);
        app.setSetting("callbackurl", base + "callback&anum=PHONE1");
        app.setSetting("p2purl", base + "p2p&anum=PHONE1&bnum=PHONE2");
        app.setSetting("rechargeurl", base + "recharge&pin=PINCODE");
        app.setSetting("ratingurl", base + "rating&anum=CALLEDNUMBER");
        // Reads the settings just written, so it must come after every setSetting the tests rely
        // on.
        CallInfo.load();
        Application context = RuntimeEnvironment.getApplication();
        // Launched with the package's launcher intent, as the app is, so the Phone tab is the
        // current activity.
        tabs = Robolectric.buildActivity(TabWidget.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        phone = (Phone) tabs.getCurrentActivity();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog posted by the preceding click is shown before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after OK so the toast or next dialog the button's handler posts is in place for
        // the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The EditText or Spinner the code put into the dialog's LinearLayout. */
    private static <T> T field(AlertDialog d) {
        // The cast is unchecked: the caller's target type picks EditText or Spinner, and a wrong
        // pick fails with ClassCastException at the call site.
        return (T) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
    }

    /** Picks the item of the dial pad's options menu (TabWidget) that has this title. */
    private void menu(int title) {
        // A fresh menu each time, filled by TabWidget itself, so items hidden or shown by current
        // state are as the user would see them.
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(text(title))) {
                tabs.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        // No matching title fails the test at once instead of silently doing nothing.
        throw new AssertionError("no menu item " + text(title));
    }

    private static Intent started() {
        // Each call pops one recorded start, so two calls in a row see two separate starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private String text(int id) {
        return phone.getResources().getString(id);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Polls for up to 8 seconds, the limit in ProviderApiTest.waitUntil, until the latest
        // toast equals the expected text.
        ProviderApiTest.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), "toast " + text);
    }

    /** Call mode "callmode" on a mobile data network (no Wi-Fi). */
    private void onMobileData(String callMode) {
        AppCore.getInstance().setSetting("callmode", callMode);
        CallInfo.load();
        ConnectivityManager cm = (ConnectivityManager) phone.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected mobile network of type EDGE, so the call mode is applied as
        // if there were no Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void callbackIsRequestedThroughTheCallModeChoice() throws Exception {
        onMobileData("1");
        phone.numberField.setText("+4930555");
        // In call mode "1" pressing call opens a choice list; item 1 followed by OK answers with
        // the callback_src_label toast.
        phone.findViewById(R.id.btncall).performClick();
        shadowOf(dialog()).clickOnItem(1);
        ok(dialog());
        assertEquals(text(R.string.callback_src_label), ShadowToast.getTextOfLatestToast());
        menu(R.string.menu_callback);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.callback)).setText("+49301");
        ok(d);
        awaitToast("Callback to +49301 accepted");
        // The local callback_msg1 toast must also have been shown, and exactly one callback
        // request must have reached the server.
        assertTrue(ShadowToast.showedToast(text(R.string.callback_msg1)));
        assertEquals(Arrays.asList("callback " + user + " +49301"), api.requests);

        // brand 10 sends its one request to the stored callback number
        SipConfig.brand = 10;
        // SipConfig.brand is static, so the finally block puts 0 back for the other tests even
        // when an assertion fails.
        try {
            menu(R.string.menu_callback);
            d = dialog();
            ((EditText) d.findViewById(R.id.callback)).setText("+49302");
            ok(d);
            awaitToast("Callback to +49302 accepted");
            // Gives any extra request time to arrive before counting: two in total means this
            // callback sent exactly one.
            Thread.sleep(500);
            assertEquals(2, api.requests.size());
        } finally {
            SipConfig.brand = 0;
        }
    }

    @Test
    public void callModeTwoCallsOverVoipWhileOnline() {
        onMobileData("2");
        phone.numberField.setText("4930555");
        // In call mode "2" on mobile data the typed number goes straight to the Call screen.
        phone.findViewById(R.id.btncall).performClick();
        Intent call = started();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("4930555", call.getStringExtra("number"));
    }

    @Test
    public void phoneToPhoneNeedsBothNumbers() throws Exception {
        // OK with both numbers empty gives err_msg_18, with only the first gives err_msg_19, and
        // only with both does the server answer.
        menu(R.string.phone2phone_title);
        ok(dialog());
        assertEquals(text(R.string.err_msg_18), ShadowToast.getTextOfLatestToast());
        menu(R.string.phone2phone_title);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.phoneA)).setText("0301");
        ok(d);
        assertEquals(text(R.string.err_msg_19), ShadowToast.getTextOfLatestToast());
        menu(R.string.phone2phone_title);
        d = dialog();
        ((EditText) d.findViewById(R.id.phoneA)).setText("0301");
        ((EditText) d.findViewById(R.id.phoneB)).setText("0302");
        ok(d);
        awaitToast("Call from 0301 to 0302 accepted");
    }

    @Test
    public void rechargePinRaisesTheCredit() throws Exception {
        menu(R.string.credit_recharge_title);
        // An empty PIN gives err_msg_17; the valid PIN then adds 5 to the starting 10.
        ok(dialog());
        assertEquals(text(R.string.err_msg_17), ShadowToast.getTextOfLatestToast());
        menu(R.string.credit_recharge_title);
        AlertDialog d = dialog();
        ((EditText) field(d)).setText("123456");
        ok(d);
        awaitToast("Recharged 5.00. Credit: 15.00");
        assertEquals(Double.valueOf(15), api.credit(user));
    }

    @Test
    public void voicemailIsAskedForThenCalled() throws Exception {
        menu(R.string.menu_voicemail);
        // With no voicemail number stored, an empty OK gives err_msg_21; once a number is saved,
        // the same menu item calls it directly.
        ok(dialog());
        assertEquals(text(R.string.err_msg_21), ShadowToast.getTextOfLatestToast());
        menu(R.string.menu_voicemail);
        AlertDialog d = dialog();
        ((EditText) field(d)).setText("5551");
        ok(d);
        assertEquals("5551", AppCore.getInstance().getSetting("voicemail"));
        menu(R.string.menu_voicemail);
        Intent call = started();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("5551", call.getStringExtra("number"));
    }

    @Test
    public void accessNumberIsChosenSavedAndDialled() throws Exception {
        menu(R.string.callaccess_title);
        ok(dialog());
        assertEquals(text(R.string.err_msg_22), ShadowToast.getTextOfLatestToast());
        menu(R.string.callaccess_title);
        AlertDialog d = dialog();
        Spinner spinner = field(d);
        // Picks the spinner's second entry.
        spinner.setSelection(1);
        // Idles so the spinner's selection callback is delivered before OK reads the selection.
        shadowOf(Looper.getMainLooper()).idle();
        ok(d);
        assertEquals("+12025550143", AppCore.getInstance().getSetting("call_access"));
        // Saving also dials the chosen access number through a tel: intent; afterwards the menu
        // item dials the stored number without a dialog.
        assertEquals("tel:+12025550143", started().getDataString());
        menu(R.string.callaccess_title);
        assertEquals("tel:+12025550143", started().getDataString());
    }

    @Test
    public void ratingIsShownAfterADial() throws Exception {
        // Starts the SIP server and a peer registered as the callee, then runs PhoneService so the
        // app registers before dialling.
        Kamailio.start();
        SipPeer peer = SipPeer.start(callee);
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        try {
            ProviderApiTest.waitUntil(() -> PhoneService.registered, "registered");
            phone.numberField.setText(callee);
            phone.findViewById(R.id.btncall).performClick();
            // The Call activity is built from the intent the call button started, so the call
            // actually goes out through the SIP stack.
            ActivityController<Call> call = Robolectric.buildActivity(Call.class, started()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The peer must see the INVITE within 3 seconds; after the call connects, the looper
            // is advanced 2 seconds so the rating request is made and its answer toasted.
            peer.await("INVITE", 3000);
            ProviderApiTest.waitUntil(() -> PhoneService.callConnected, "connected");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            awaitToast("Rate to " + callee + ": 0.02 per minute");
            call.get().finish();
        } finally {
            // Service and peer are torn down even when a wait fails, so a hanging call does not
            // carry into later tests.
            service.destroy();
            peer.stop();
        }
    }
}
