/*
 * Drives the Settings activity under Robolectric the way the launcher opens it, with the "from"
 * extra set to "frommenu". Rows are edited through their dialogs, then the menu saves or resets or
 * the discard button is pressed. Each test checks the in-memory setting, the settings file read
 * back through AppCore.loadSettings, and the PhoneService flags. The save test also needs a
 * running PhoneService and SIP server, so it polls on the main looper until registration and the
 * activity's finish have both happened.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as TabWidget.openSettings starts it: edit, save (the engine re-registers), discard, reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * setup() runs create, start and resume, so the list adapter is filled before type() looks at
     * it.
     */
    static Settings open() {
        return Robolectric.buildActivity(Settings.class, new Intent().putExtra("from", "frommenu")).setup().get();
    }

    /** Taps the row with this label, types text into its dialog and presses OK. */
    static void type(Settings s, String label, String text) {
        for (int i = 0; i < s.getListAdapter().getCount(); i++) {
            // Rows are matched on the "label" entry of the adapter's map items; the first match
            // wins.
            if (!label.equals(((Map<?, ?>) s.getListAdapter().getItem(i)).get("label"))) continue;
            // A null view is passed; position and id are both the row index.
            s.getListView().performItemClick(null, i, i);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(d).getView()).setText(text);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs what the OK handler posted before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        // Reached only when no row carries the label.
        throw new AssertionError("no row " + label);
    }

    static void waitUntil(BooleanSupplier done, String what) throws InterruptedException {
        // Polls every 20 ms for at most 8 seconds, idling the main looper each round so that work
        // background threads post there can run. If done is still false after the deadline, the
        // AssertionError reads "not " plus what, e.g. "not registered".
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savedUserAndServerAreStoredAppliedAndRegistered() throws Exception {
        Kamailio.start();
        // Cleared before the service starts so the wait below sees this test's registration, not a
        // static left over from an earlier test.
        PhoneService.registered = false;
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        try {
            Settings s = open();
            type(s, "User name", "carol");
            type(s, "Server address (host[:port])", Kamailio.SERVER);
            shadowOf(s).clickMenuItem(1);
            waitUntil(() -> PhoneService.registered && s.isFinishing(), "registered");
            assertEquals("carol", CallInfo.username);
            assertEquals(Kamailio.SERVER, CallInfo.server);
            // Read back from the settings file, so the value was written to disk as well as
            // applied in memory.
            assertEquals("carol", AppCore.loadSettings(AppCore.getInstance().getSettingsFile()).get("sipusername").get(0));
            assertTrue(PhoneService.settingsSaved);
        } finally {
            // Destroyed in finally so the service stops even when an assertion fails.
            service.destroy();
        }
    }

    @Test
    public void discardKeepsTheOldValues() {
        AppCore.getInstance().setSetting("voicemail", "*98");
        Settings s = open();
        type(s, "Voicemail number", "555");
        // Typing in a row's dialog applies the value at once; discarding must undo that both in
        // memory and in the file.
        assertEquals("555", AppCore.getInstance().getSetting("voicemail"));
        s.findViewById(R.id.settings_discard).performClick();
        assertEquals("*98", AppCore.getInstance().getSetting("voicemail"));
        assertEquals("*98", AppCore.loadSettings(AppCore.getInstance().getSettingsFile()).get("voicemail").get(0));
        assertTrue(PhoneService.settingsDiscarded && s.isFinishing());
    }

    @Test
    public void resetRestoresTheDefaultsAndKeepsTheAccount() {
        AppCore.getInstance().setSetting("sipusername", "alice");
        AppCore.getInstance().setSetting("callmode", "4");
        Settings s = open();
        shadowOf(s).clickMenuItem(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", AppCore.getInstance().getSetting("callmode"));
        assertEquals("alice", AppCore.getInstance().getSetting("sipusername"));
        // The reset is persisted too, not only applied in memory.
        assertEquals("0", AppCore.loadSettings(AppCore.getInstance().getSettingsFile()).get("callmode").get(0));
        assertEquals(s.getString(R.string.reset_settings_msg2), ShadowToast.getTextOfLatestToast());
    }
}
