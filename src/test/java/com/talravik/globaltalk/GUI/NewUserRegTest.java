/*
 * Drives the registration form end to end through the settings screen. Each test points the
 * "new_user_reg_uri" setting at a local ProviderApiServer, opens Settings, clicks its new-user
 * button and builds NewUserReg from the intent that click started. The test then fills the form's
 * fields and presses create. It checks the toast, the stored settings and whether the server now
 * holds the user. JUnit makes a new test instance per test, so each test gets its own server
 * object, started before the test and stopped after it.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.widget.EditText;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** New-user registration, opened from the settings screen's "new user" button, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewUserRegTest {
    /**
     * Query template whose upper-case words the form replaces with its field values; tests append
     * further pairs to ask for optional fields.
     */
    private static final String ASKED = "username=USERNAME&password=PASSWORD&email=MAIL";
    private final ProviderApiServer api = new ProviderApiServer();
    private int port;
    private NewUserReg form;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, which start returns and open() builds into the
        // registration URI.
        port = api.start(0);
    }

    /** Opens the form from the settings screen on a device whose own number is line1 (or unknown). */
    private void open(String query, String line1) {
        // Set before the form is built, so that it registers against this server's
        // /user/registration path on loopback.
        AppCore.getInstance().setSetting("new_user_reg_uri", "http://127.0.0.1:" + port + "/user/registration?" + query);
        Settings s = SettingsTest.open();
        s.findViewById(R.id.settings_newuser).performClick();
        // The form is built from the intent the settings click started, not a fresh one, so it
        // gets whatever extras Settings puts in.
        ActivityController<NewUserReg> c = Robolectric.buildActivity(NewUserReg.class, shadowOf(s).getNextStartedActivity());
        // The line number is set between building and setup(), so it is already in place when the
        // form's lifecycle callbacks run; null leaves the device number unknown.
        shadowOf((TelephonyManager) c.get().getSystemService("phone")).setLine1Number(line1);
        form = c.setup().get();
    }

    @After
    public void stop() {
        api.stop();
    }

    private void submit(String user, String password) {
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        // The answer arrives asynchronously after this click, which is why the first and last
        // tests wait on isFinishing before checking the server.
        form.findViewById(R.id.create).performClick();
    }

    @Test
    public void validFieldsCreateTheUserAndStoreTheCredentials() throws Exception {
        open(ASKED, null);
        submit("dave01", "secret1");
        // Waits for the form to finish after the server's answer before reading the saved settings
        // and CallInfo.username.
        SettingsTest.waitUntil(() -> form.isFinishing(), "answered");
        assertNotNull(api.credit("dave01"));
        assertEquals("OK, user dave01 created", ShadowToast.getTextOfLatestToast());
        assertEquals("dave01", AppCore.getInstance().getSetting("sipusername"));
        assertEquals("secret1", AppCore.getInstance().getSetting("password"));
        assertEquals("dave01", CallInfo.username);
    }

    @Test
    public void tooShortUserNameShowsErrMsg9() {
        open(ASKED, null);
        submit("ab", "secret1");
        // A two-character name is rejected on the device: the toast is err_msg_9 followed by the
        // minimum length 4, and the server has no such user.
        assertEquals(form.getString(R.string.err_msg_9) + " 4", ShadowToast.getTextOfLatestToast());
        assertNull(api.credit("ab"));
    }

    @Test
    public void eachAskedFieldIsSentOnceEncodedAndTheDeviceNumberInsteadOfThePhoneRow() throws Exception {
        // Asks for every optional field, with a device number that contains "+" and "-" to show
        // how the PHONE placeholder is filled.
        open(ASKED + "&fullname=NAME&phone=PHONE&address=ADDRESS&q=FORGOTPASSWORDQUESTION&a=FORGOTPASSWORDANSWER", "+36-1-234567");
        ((EditText) form.findViewById(R.id.full_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.address)).setText("12 Main St.");
        ((EditText) form.findViewById(R.id.forgotpasswordquestion)).setText("Pet");
        ((EditText) form.findViewById(R.id.forgotpasswordanswer)).setText("Rex");
        submit("erin01", "secret1");
        // Shows the mixed encoding: the full name's space becomes "+", the address's spaces become
        // "%20", and the phone value is the device number with "+" and "-" removed.
        assertTrue(NewUserReg.uriTemplate, NewUserReg.uriTemplate.endsWith("&fullname=Ann+Lee&phone=361234567&address=12%20Main%20St.&q=Pet&a=Rex"));
        // The full name is also stored as the display name, checked here before the answer has
        // arrived.
        assertEquals("Ann Lee", AppCore.getInstance().getSetting("displayname"));
        SettingsTest.waitUntil(() -> form.isFinishing(), "answered");
        assertNotNull(api.credit("erin01"));
    }
}
