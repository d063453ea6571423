package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** New-user registration, opened from the settings screen's "new user" button, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewUserRegTest {
    private final ProviderApiServer api = new ProviderApiServer();
    private NewUserReg form;

    @Before
    public void open() throws Exception {
        int port = api.start(0);
        AppCore.getInstance().setSetting("new_user_reg_uri", "http://127.0.0.1:" + port + "/user/registration?username=USERNAME&password=PASSWORD&email=MAIL");
        Settings s = SettingsTest.open();
        s.findViewById(R.id.settings_newuser).performClick();
        form = Robolectric.buildActivity(NewUserReg.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    @After
    public void stop() {
        api.stop();
    }

    private void submit(String user, String password) {
        ((EditText) form.findViewById(R.id.username)).setText(user);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.create).performClick();
    }

    @Test
    public void validFieldsCreateTheUserAndStoreTheCredentials() throws Exception {
        submit("dave01", "secret1");
        SettingsTest.waitUntil(() -> form.isFinishing(), "answered");
        assertNotNull(api.credit("dave01"));
        assertEquals("OK, user dave01 created", ShadowToast.getTextOfLatestToast());
        assertEquals("dave01", AppCore.getInstance().getSetting("sipusername"));
        assertEquals("secret1", AppCore.getInstance().getSetting("password"));
        assertEquals("dave01", CallInfo.username);
    }

    @Test
    public void tooShortUserNameShowsErrMsg9() {
        submit("ab", "secret1");
        assertEquals(form.getString(R.string.err_msg_9) + " 4", ShadowToast.getTextOfLatestToast());
        assertNull(api.credit("ab"));
    }
}
