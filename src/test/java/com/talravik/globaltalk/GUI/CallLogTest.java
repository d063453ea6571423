package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.lanmelio.mizudroid.sipstack.SipStackApi;
import com.talravik.globaltalk.stubs.ContactsStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call-log and speed-dial tabs and the call-log details, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * Leaving callLogLoaded set would let a screen use a list left over from another test instead
     * of reading the file.
     */
    @Before
    public void setUp() {
        PhoneService.callLog = new ArrayList<List<String>>();
        PhoneService.callLogLoaded = false;
        PhoneService.registered = false;
        PhoneService.inCall = false;
        TabWidget.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adapter items are maps keyed by column names such as "number" and "name", so a row's value
     * is read straight from the map.
     */
    private static Object column(ListView list, int row, String key) {
        return ((Map) list.getAdapter().getItem(row)).get(key);
    }

    /** The call log as a fresh start reads it: from the account's file. */
    private static CallLogList reload() {
        // Emptying the in-memory log and clearing the loaded flag means the new screen can only
        // show what the file holds.
        PhoneService.callLog = new ArrayList<List<String>>();
        PhoneService.callLogLoaded = false;
        CallLogList log = Robolectric.buildActivity(CallLogList.class).setup().get();
        idle();
        return log;
    }

    @Test
    public void finishedCallShowsInTheCallLogAndTheRecents() throws Exception {
        ContactsStandIn.register();
        Screens.addContact("Bob Log", "logbob");
        Kamailio.start();
        SipPeer bob = SipPeer.start("logbob");
        AppCore.getInstance().setSetting("sipusername", "logann");
        AppCore.getInstance().setSetting("password", "secret");
        AppCore.getInstance().setSetting("serveraddress_orig", Kamailio.SERVER);
        // The service is started directly instead of through an activity; startCommand(0, 1)
        // passes flags 0 and start id 1.
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        try {
            // One 5 s deadline covers both waits, registration and call connection.
            long end = System.currentTimeMillis() + 5000;
            while (!PhoneService.registered && System.currentTimeMillis() < end) Thread.sleep(10);
            SipStackApi api = PhoneService.instance.sipStack;
            assertTrue(api.call("logbob", 0));
            while (!PhoneService.callConnected && System.currentTimeMillis() < end) Thread.sleep(10);
            assertTrue(api.hangup("User Hung Up"));
            // Waits up to 2 s for the peer to receive BYE, so the call has ended before the tabs
            // are built and the log is checked.
            bob.await("BYE", 2000);

            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.talravik.globaltalk.GUI");
            // The "tab" extra set to "callog" opens the launcher on the call-log tab.
            TabWidget tabs = Robolectric.buildActivity(TabWidget.class, launcher.putExtra("tab", "callog")).setup().get();
            idle();
            CallLogList log = (CallLogList) tabs.getCurrentActivity();
            assertEquals("logbob", column(log.getListView(), 0, "number"));
            assertEquals("Bob Log", column(log.getListView(), 0, "name"));
            tabs.getTabHost().setCurrentTabByTag("phone");
            idle();
            Phone phone = (Phone) tabs.getCurrentActivity();
            ListView recents = phone.findViewById(R.id.listrecents);
            assertEquals("logbob", column(recents, 0, "number"));
            // the recents icon of a saved contact opens its details
            recents.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            recents.layout(0, 0, 480, 800);
            // Child 3 of the first row is the icon handed to the handler, which is expected to
            // start details carrying the contact id of "logbob".
            phone.RecentMenuClickHandle(((ViewGroup) recents.getChildAt(0)).getChildAt(3));
            assertEquals(Call.getContactIdFromNumber("logbob"), shadowOf(phone).getNextStartedActivity().getStringExtra("contact_id"));
        } finally {
            bob.stop();
            service.destroy();
        }
    }

    /** An answered call to a number no contact has: when it ends, the launcher offers to save it. */
    @Test
    public void answeredCallToAnUnknownNumberIsOfferedForSaving() throws Exception {
        ContactsStandIn.register();
        // Cleared first so that a flag left by another test cannot cause the dialog; at the end
        // the test expects the launcher to have cleared it again.
        PhoneService.offerSavePending = false;
        Kamailio.start();
        SipPeer carl = SipPeer.start("offercarl");
        AppCore.getInstance().setSetting("sipusername", "offerann");
        AppCore.getInstance().setSetting("password", "secret");
        AppCore.getInstance().setSetting("serveraddress_orig", Kamailio.SERVER);
        ServiceController<PhoneService> service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        try {
            long end = System.currentTimeMillis() + 5000;
            while (!PhoneService.registered && System.currentTimeMillis() < end) Thread.sleep(10);
            assertTrue(PhoneService.instance.sipStack.call("offercarl", 0));
            while (!PhoneService.callConnected && System.currentTimeMillis() < end) Thread.sleep(10);
            assertTrue(PhoneService.instance.sipStack.hangup("User Hung Up"));
            carl.await("BYE", 2000);
            // Built with no extras, as an ordinary start, and the save offer is expected once it
            // is created.
            TabWidget tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
            idle();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(offer.isShowing());
            // The dialog's text must equal the offer message formatted with the unknown number.
            assertEquals(tabs.getString(R.string.offer_save_msg, "offercarl"), ((TextView) offer.findViewById(R.id.offer_save_text)).getText().toString());
            assertFalse(PhoneService.offerSavePending);
        } finally {
            carl.stop();
            service.destroy();
        }
    }

    @Test
    public void deletedEntryAndClearedLogStayAfterAReload() {
        long now = System.currentTimeMillis();
        // Rows hold name, number, time in ms and a fourth column of "1" or "2"; Bob's call is one
        // minute older than Ann's.
        PhoneService.callLog.add(new ArrayList<String>(Arrays.asList("Ann", "100", Long.toString(now), "1")));
        PhoneService.callLog.add(new ArrayList<String>(Arrays.asList("Bob", "200", Long.toString(now - 60000L), "2")));
        // Written to the account's call-log file so that reload reads these rows.
        AppCore.saveList(PhoneService.callLog, AppCore.getInstance().getCallLogFile());
        CallLogList log = reload();
        ListView list = log.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // A long-click on row 0 (Ann, the newest) and choosing dialog item 1 is expected to delete
        // that entry at once.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, list.getAdapter().getCount());

        // Only Bob's "200" remains after the reload, so the deletion was saved; menu item 1
        // confirmed with the positive button must then leave an empty log after another reload.
        log = reload();
        assertEquals(1, log.getListAdapter().getCount());
        assertEquals("200", column(log.getListView(), 0, "number"));
        shadowOf(log).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, reload().getListAdapter().getCount());
    }

    @Test
    public void entryOpensDetailsThatCallAndMessageTheNumber() {
        PhoneService.callLog.add(new ArrayList<String>(Arrays.asList("Ann", "100", "1700000000000", "1")));
        // With the loaded flag set, the screen is expected to use the in-memory row rather than
        // read a file.
        PhoneService.callLogLoaded = true;
        CallLogList log = Robolectric.buildActivity(CallLogList.class).setup().get();
        idle();
        // Tapping the row is expected to start the details screen, whose recorded intent is then
        // used to build it.
        log.getListView().performItemClick(null, 0, 0);
        Intent details = shadowOf(log).getNextStartedActivity();
        CallLogDetails screen = Robolectric.buildActivity(CallLogDetails.class, details).setup().get();
        // The call area must start Call with the number and type "outgoing"; the message area
        // below must start Chat with action "chat", the number and the name.
        screen.findViewById(R.id.layoutcall).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("100", call.getStringExtra("number"));
        assertEquals("outgoing", call.getStringExtra("type"));
        screen.findViewById(R.id.layoutmessage).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat", chat.getStringExtra("action"));
        assertEquals("100", chat.getStringExtra("tofrom"));
        assertEquals("Ann", chat.getStringExtra("tofromname"));
    }

    @Test
    public void speedDialEntryEditedSavedAndDialled() {
        SpeedDial speedDial = Robolectric.buildActivity(SpeedDial.class).setup().get();
        ListView list = speedDial.getListView();
        // A long-click on position 3 opens an edit dialog whose first two children are the name
        // and number fields.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("Ann");
        ((EditText) form.getChildAt(1)).setText("+49 301 234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Row 3 is saved as position, number as typed with its spaces, and name.
        assertEquals(Arrays.asList("3", "+49 301 234", "Ann"), AppCore.loadList("softphonespeeddials").get(3));
        assertEquals("Ann", column(list, 3, "name"));

        // The dialled number arrives with its spaces removed ("+49301234") and "kcinitiatedfrom"
        // set to "speeddial", while the saved entry keeps them.
        list.performItemClick(null, 3, 3);
        Intent call = shadowOf(speedDial).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("+49301234", call.getStringExtra("number"));
        assertEquals("outgoing", call.getStringExtra("type"));
        assertEquals("speeddial", call.getStringExtra("kcinitiatedfrom"));
    }
}
