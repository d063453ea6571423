/*
 * Drives the accounts screen the way a user would, under Robolectric, using the shared AppCore
 * singleton as the settings store. It seeds an active account, opens Accounts from the Settings
 * menu and adds a second account through the add dialog, then taps list rows to switch between the
 * two. The order matters: the first checks prove that adding an account leaves the active settings
 * alone, and the later ones prove that selecting an account replaces CallInfo and the settings,
 * and that switching back brings back the values saved earlier.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Accounts (from the settings menu): an added account has its own settings; tapping an account makes its settings the active ones. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void addedAccountHasItsOwnSettingsAndSwitchingBackRestoresTheFirst() {
        AppCore app = AppCore.getInstance();
        app.setSetting("sipusername", "alice");
        app.setSetting("voicemail", "*98");
        Settings settings = SettingsTest.open();
        // Menu item 2 of Settings is expected to start Accounts; the intent it recorded is handed
        // to buildActivity so the screen gets the same extras.
        shadowOf(settings).clickMenuItem(2);
        Accounts a = Robolectric.buildActivity(Accounts.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        shadowOf(a).clickMenuItem(1);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((LinearLayout) shadowOf(d).getView()).getChildAt(0)).setText("bob01");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the positive click queued before the saved list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // loadList reads the persisted accounts, so two rows mean the seeded account and bob01
        // were both written.
        assertEquals(2, AppCore.loadList("softphoneaccounts").size());
        assertEquals("alice", app.getSetting("sipusername"));

        // Row 0 is the new account; its empty voicemail and callmode "0" show that it starts from
        // its own settings rather than from the seeded account's.
        a.getListView().performItemClick(null, 0, 0);
        assertEquals("bob01", AppCore.getDefaultAccount(a).get(0));
        assertEquals("bob01", CallInfo.username);
        assertEquals("", app.getSetting("voicemail"));
        assertEquals("0", app.getSetting("callmode"));

        a.getListView().performItemClick(null, 1, 1);
        assertEquals("alice", CallInfo.username);
        assertEquals("*98", app.getSetting("voicemail"));
        // After switching back, the test expects column 1 of the seeded account's row, now row 1,
        // to hold "true".
        assertEquals("true", AppCore.loadList("softphoneaccounts").get(1).get(1));
    }
}
