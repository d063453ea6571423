/*
 * Tests AppCore.sendRequest directly against a ProviderApiServer on loopback, plus the server's
 * plain HTTP registration and release paths. account() writes the full set of provider URL
 * templates for a user, and CallInfo.load() turns them into the CallInfo fields that the tests
 * pass to send(). send() fires the request and waits for a new toast, returning its text.
 * waitUntil is shared with the other GUI tests; it idles the main looper while polling so work
 * posted back to the UI thread still runs.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The provider API requests of AppCore.sendRequest, with the account's URL settings pointing at the stand-in (stubs/java ProviderApiServer) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ProviderApiTest {
    private ProviderApiServer api;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Rates for both "4930" and "49" let the rating test show the longest prefix winning; the
        // PIN adds 5 to the starting 10.
        api = new ProviderApiServer().user("alice", "secret", 10).pin("123456", 5).rate("4930", "0.02").rate("49", "0.05");
        url = "http://127.0.0.1:" + api.start(0);
        account("alice", "secret");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** The account's provider settings, as the settings screen stores them. */
    private void account(String user, String password) {
        AppCore app = AppCore.getInstance();
        // Each template starts with "*" and names its job in apientry; the upper-case words are
        // placeholders the app replaces.
        String base = "*" + url + "/mvapireq/?apientry=";
        String auth = "&authkey=YOUR_AUTH_KEY&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT";
        app.setSetting("sipusername", user);
        app.setSetting("password", password);
        app.setSetting("balanceurl", base + "balance" + auth);
        app.setSetting("ratingurl", base + "rating" + auth + "&anum=CALLEDNUMBER");
        app.setSetting("rechargeurl", base + "recharge" + auth + "&pin=PINCODE");
        app.setSetting("callbackurl", base + "callback" + auth + "&anum=PHONE1");
        app.setSetting("p2purl", base + "p2p" + auth + "&anum=PHONE1&bnum=PHONE2");
        app.setSetting("smsurl", base + "sms" + auth + "&anum=PHONE1&bnum=PHONE2&txt=TEXT");
        // Must follow the settings, because the tests read CallInfo's URL fields rather than the
        // settings.
        CallInfo.load();
    }

    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 10 ms for up to 8 seconds, idling the main looper each round; on timeout it
        // throws AssertionError naming what never happened.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Sends the request as the app does and returns the answer it shows as a toast. */
    private static String send(String template, String a, String b, String text) throws InterruptedException {
        // Counts toasts beforehand, so an older toast with the same text cannot end the wait.
        int shown = ShadowToast.shownToastCount();
        AppCore.getInstance().sendRequest(template, "", a, b, text, "Phone");
        waitUntil(() -> ShadowToast.shownToastCount() > shown, "answered");
        return ShadowToast.getTextOfLatestToast();
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(url + path).openStream()) {
            // Reads the whole body as UTF-8; used for paths the app does not reach through
            // sendRequest.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void rechargeRaisesTheCreditOnceAPin() throws Exception {
        assertEquals("Recharged 5.00. Credit: 15.00", send(CallInfo.rechargeUrl, "123456", "", ""));
        assertEquals(Double.valueOf(15), api.credit("alice"));
        // The same PIN a second time is rejected and the credit stays at 15.
        assertEquals("ERROR, unknown PIN", send(CallInfo.rechargeUrl, "123456", "", ""));
        assertEquals(Double.valueOf(15), api.credit("alice"));
    }

    @Test
    public void ratingAnswersTheLongestKnownPrefix() throws Exception {
        // "+49301234" matches "4930" at 0.02, "0049891" matches only "49" at 0.05, and "331"
        // matches neither.
        assertEquals("Rate to +49301234: 0.02 per minute", send(CallInfo.ratingUrl, "+49301234", "", ""));
        assertEquals("Rate to 0049891: 0.05 per minute", send(CallInfo.ratingUrl, "0049891", "", ""));
        assertEquals("ERROR, no rate for 331", send(CallInfo.ratingUrl, "331", "", ""));
    }

    @Test
    public void callbackPhoneToPhoneAndSmsAreRecordedAndAccepted() throws Exception {
        assertEquals("Callback to +4930 111 accepted", send(CallInfo.callbackUrl, "+4930 111", "", ""));
        assertEquals("Call from 0301 to 0302 accepted", send(CallInfo.phone2PhoneUrl, "0301", "0302", ""));
        assertEquals("SMS to 0302 accepted", send(CallInfo.smsUrl, "0301", "0302", "hi & bye"));
        // The recorded values keep the space in the callback number and the "&" in the SMS text,
        // so they reach the server intact.
        assertEquals(Arrays.asList("callback alice +4930 111", "p2p alice 0301 0302", "sms alice 0301 0302 hi & bye"), api.requests);
    }

    @Test
    public void unknownUserOrWrongPasswordGetsAnError() throws Exception {
        account("alice", "wrong");
        assertEquals("ERROR, authentication failed", send(CallInfo.callbackUrl, "0301", "", ""));
        // An unknown user's recharge fails, and the known user's credit stays at its starting 10.
        account("mallory", "secret");
        assertEquals("ERROR, unknown user", send(CallInfo.rechargeUrl, "123456", "", ""));
        assertEquals(Double.valueOf(10), api.credit("alice"));
    }

    @Test
    public void registrationCreatesAUserAndTheDeviceIsReleased() throws Exception {
        // "%40" decodes to "@"; device id 7 is released at the end of the test.
        assertEquals("OK, user bob created", get("/user/registration?username=bob&password=pw&mail=b%40x.example&deviceid=7"));
        assertEquals("ERROR, user bob exists", get("/user/registration?username=bob&password=pw"));
        account("bob", "pw");
        assertEquals("Callback to 0301 accepted", send(CallInfo.callbackUrl, "0301", "", ""));
        assertEquals("ERROR, wrong password", get("/release?username=bob&password=x&deviceid=7"));
        assertEquals("OK, device released", get("/release?username=bob&password=pw&deviceid=7"));
        // Index 0 is the callback, so the release is the second recorded request.
        assertEquals("release bob 7", api.requests.get(1));
    }

    @Test
    public void creditIsShownInTheStatusAfterRegistration() throws Exception {
        String user = "ann" + System.nanoTime() % 100000;  // own SIP name: runs may share the stand-in SIP server
        api.user(user, "pw", 10);
        account(user, "pw");
        Kamailio.start();
        AppCore.getInstance().setSetting("serveraddress_orig", Kamailio.SERVER);
        // Built with no intent; its title shows registration state and, once known, the credit.
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
        assertEquals("Not registered", tabs.getTitle().toString());
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        try {
            // The title changes only after PhoneService registers and the balance answer arrives;
            // 10.00 is the starting credit.
            waitUntil(() -> tabs.getTitle().toString().equals("Registered. Credit: 10.00"), "credit shown in the launcher's title");
        } finally {
            service.destroy();
        }
    }
}
