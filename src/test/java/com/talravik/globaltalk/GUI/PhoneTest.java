/*
 * Checks the launcher and dial pad without a provider server. setUp stores a fixed account,
 * reloads CallInfo and resets PhoneService's static call log and state flags, because those
 * statics outlive each test. launch() builds TabWidget from the launcher intent, idles the looper
 * and returns the Phone tab. Tests press keys with touch events and use clicks for call and
 * backspace. They then read the number field, the started intents and the recents list built from
 * PhoneService.callLog.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

/** The launcher (TabWidget) and its dial pad tab (Phone), started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppCore.getInstance().setSetting("sipusername", "alice");
        AppCore.getInstance().setSetting("password", "secret");
        // Loopback port 5070; no test here waits for registration.
        AppCore.getInstance().setSetting("serveraddress_orig", "127.0.0.1:5070");
        CallInfo.load();
        // Cleared for every test; the recents tests add rows and set callLogLoaded before calling
        // launch().
        PhoneService.callLog = new ArrayList<List<String>>();
        PhoneService.callLogLoaded = false;
        PhoneService.inCall = false;
        PhoneService.exitApp = false;
        PhoneService.offerSavePending = false;
    }

    private Phone launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // TabWidget.instance is a static set by the launched activity; the check makes sure tests
        // reading it reach this instance.
        assertSame(TabWidget.instance, tabs);
        return (Phone) tabs.getCurrentActivity();
    }

    private static void touch(Phone phone, int id) {
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at (1,1) inside the key; digit keys are driven through
        // touch events here.
        phone.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        phone.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void launcherShowsTheDialPadAndStartsTheService() {
        Phone phone = launch();
        assertEquals("phone", TabWidget.instance.getTabHost().getCurrentTabTag());
        for (int id : new int[] {R.id.btn0, R.id.btn1, R.id.btn5, R.id.btn9, R.id.btnast, R.id.btndiez, R.id.btncall, R.id.btnbackspace, R.id.phonenumber}) {
            assertTrue(phone.findViewById(id).isShown());
        }
        // Launching also starts PhoneService, the first service the application shadow recorded.
        assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void typedDigitsReachTheFieldAndBackspaceRemovesOne() {
        Phone phone = launch();
        for (int id : new int[] {R.id.btn0, R.id.btn4, R.id.btn9, R.id.btnast, R.id.btndiez}) touch(phone, id);
        // Five keys give "049*#"; one backspace click removes the last character and a long click
        // clears the field.
        assertEquals("049*#", phone.numberField.getText().toString());
        phone.findViewById(R.id.btnbackspace).performClick();
        assertEquals("049*", phone.numberField.getText().toString());
        phone.findViewById(R.id.btnbackspace).performLongClick();
        assertEquals("", phone.numberField.getText().toString());
        touch(phone, R.id.btn0);
        // Long pressing 0 opens a dialog offering "+"; clicking that button inserts it.
        phone.findViewById(R.id.btn0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Button plus = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "+");
        plus.performClick();
        assertEquals("+", phone.numberField.getText().toString());
        touch(phone, R.id.btn2);
        // Long pressing 2 offers its letters; choosing "b" appends it after the "+".
        phone.findViewById(R.id.btn2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "b").performClick();
        assertEquals("+b", phone.numberField.getText().toString());
    }

    private static Button button(View v, String text) {
        // Depth-first search for the first Button whose text is exactly this; returns null if
        // none, so the caller then fails with NullPointerException.
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void callWithANumberOpensTheCallScreen() {
        Phone phone = launch();
        for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3}) touch(phone, id);
        phone.findViewById(R.id.btncall).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), started.getComponent().getClassName());
        assertEquals("123", started.getStringExtra("number"));
        assertEquals("outgoing", started.getStringExtra("type"));
        // The dialled number is also stored as the "redial" setting.
        assertEquals("123", AppCore.getInstance().getSetting("redial"));
    }

    @Test
    public void callWithAnEmptyFieldPutsTheLastNumberBack() {
        AppCore.getInstance().setSetting("redial", "4930111");
        Phone phone = launch();
        // With an empty field, call only fills in the stored redial number and starts no activity.
        phone.findViewById(R.id.btncall).performClick();
        assertEquals("4930111", phone.numberField.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recentsRankTheCallLog() {
        long now = System.currentTimeMillis();
        // Number 100 called once a minute ago, 300 once 20 days ago (86400000 ms per day), and 200
        // three times, 2, 3 and 4 hours ago (3600000 ms per hour).
        PhoneService.callLog.add(Arrays.asList("Ann", "100", Long.toString(now - 60000L), "1"));
        PhoneService.callLog.add(Arrays.asList("Cid", "300", Long.toString(now - 20L * 86400000L), "2"));
        for (int h = 2; h <= 4; h++) PhoneService.callLog.add(Arrays.asList("Bob", "200", Long.toString(now - h * 3600000L), "1"));
        PhoneService.callLogLoaded = true;
        Phone phone = launch();
        // With recents present the recents row shows and the first dial pad row is gone.
        assertTrue(phone.findViewById(R.id.row_recents).isShown());
        assertEquals(View.GONE, phone.findViewById(R.id.row_dialpad_1).getVisibility());
        ListView list = phone.findViewById(R.id.listrecents);
        // Three rows, one per distinct number, although the log holds five entries.
        assertEquals(3, list.getAdapter().getCount());
        String[] order = new String[3];
        for (int i = 0; i < 3; i++) order[i] = (String) ((Map) list.getAdapter().getItem(i)).get("number");
        assertEquals(Arrays.asList("100", "200", "300"), Arrays.asList(order));
        // Points fall in list order: 1270 for the single call a minute ago, 150 for three calls
        // hours ago, 10 for the call 20 days ago.
        assertEquals(Arrays.asList("1270", "150", "10"), Arrays.asList(points(0), points(1), points(2)));
    }

    @Test
    public void recentTapCallsAndItsIconOpensTheDetails() {
        PhoneService.callLog.add(Arrays.asList("Ann", "100", Long.toString(System.currentTimeMillis()), "1"));
        PhoneService.callLogLoaded = true;
        ListView list = launch().findViewById(R.id.listrecents);
        // Measured and laid out by hand so the ListView creates row views that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), call.getComponent().getClassName());
        assertEquals("100", call.getStringExtra("number"));
        ((ViewGroup) list.getChildAt(0)).getChildAt(3).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("100", details.getStringExtra("number"));
    }

    private static String points(int i) {
        // Each recents row is a list whose index 4 holds the ranking points as a string.
        return (String) ((List) PhoneService.recents.get(i)).get(4);
    }
}
