/*
 * Drives the call screen end to end against a local SIP server: PhoneService registers a
 * per-process user, SipPeer parties ring, answer, hang up, send and report what they received, and
 * the screen is worked through its buttons, dialogs and menu items. Each test builds the Call
 * activity from an Intent, runs the main looper until an awaited state is shown, then asserts on
 * views, PhoneService and Call statics, saved settings and the SIP requests the peers report.
 * setUp must finish registration before any test dials. tearDown closes the screen before stopping
 * peers and the service, because the screen and the service share static call state.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lanmelio.mizudroid.sipstack.InCallActivity;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.lanmelio.mizudroid.sipstack.SipConfig;
import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.sun.net.httpserver.HttpServer;
import com.talravik.globaltalk.stubs.ContactsStandIn;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The call screen through its buttons and menu, with PhoneService registered at the stand-in SIP server (kamailio) and SIP parties run by the test. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The process id makes the user names unique per JVM, so test processes that run at the same
     * time register different users at the shared server.
     */
    private static final String ID = Long.toString(ProcessHandle.current().pid());
    private static final String ME = "ann" + ID, BOB = "ben" + ID, CAROL = "cat" + ID;
    /**
     * Created and started in setUp and destroyed in tearDown, so every test runs with a registered
     * service.
     */
    private ServiceController<PhoneService> service;
    /**
     * Set by open; it stays null in a test that never opens the screen, which close checks for.
     */
    private ActivityController<Call> screen;
    /**
     * Every peer created through peer, so tearDown can stop all of them.
     */
    private final List<SipPeer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be up before the service starts, or registration in the next steps
        // cannot succeed.
        Kamailio.start();
        AppCore app = AppCore.getInstance();
        app.setSetting("sipusername", ME);
        app.setSetting("password", "secret");
        app.setSetting("serveraddress_orig", Kamailio.SERVER);
        app.setSetting("last_transfer_number", "");
        // usage counts: conference, transfer, mute, hold, speaker, numpad, bluetooth, chat, video
        app.setSetting("callfunctionsbtnusage", "12,2,3,5,4,6,7,1,0");
        // Static fields keep their values from one test to the next, so they are reset to known
        // values before the service and screen read them.
        PhoneService.callFunctionButtonCount = 0;
        PhoneService.screenWidthMm = 55;
        Call.newIntentReceived = false;
        service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        // Blocks the test until the service reports registration, at most 8 s, so no test dials
        // before the server knows this user.
        waitUntil(() -> PhoneService.registered, "registered");
    }

    @After
    public void tearDown() throws Exception {
        // The screen is destroyed before the service it talks to.
        close();
        // Static values that some tests change are put back for the next test.
        CallInfo.ratingUrl = "";
        SipConfig.getInstance().proximitySetting = 0;
        List<Thread> stops = new ArrayList<>();
        // Each peer is stopped on its own thread, so the total wait is the slowest stop rather
        // than the sum of all of them.
        for (SipPeer p : peers) stops.add(new Thread(p::stop));
        for (Thread t : stops) t.start();
        // The service is destroyed while the peers are still stopping; the join afterwards makes
        // sure every peer has stopped before the next test starts.
        service.destroy();
        for (Thread t : stops) t.join();
    }

    private SipPeer peer(String user, boolean autoAnswer) throws Exception {
        // The autoAnswer flag makes the peer answer an INVITE on its own (true) or leave it
        // ringing (false).
        SipPeer p = SipPeer.start(user);
        p.autoAnswer = autoAnswer;
        peers.add(p);
        return p;
    }

    /**
     * Polls the condition for up to 8000 ms and idles the main looper between checks, so UI work
     * posted by SIP threads gets to run. The first check happens before any idling. A timeout
     * throws an AssertionError such as "not connected".
     */
    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not " + what);
            // Without this idle, work posted to the main thread (status text, visibility) would
            // never run under Robolectric, and the condition would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the call screen as its starter does; after 110 ms it sets up its views and starts the call. */
    private Call open(Intent intent) {
        screen = Robolectric.buildActivity(Call.class, intent).setup();
        // 200 ms of looper time covers the 110 ms delay, so the views are set up and the call is
        // started when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen.get();
    }

    private void close() {
        // Guards against a screen that is missing or already destroyed, for example after the test
        // finished it through a hang-up.
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    private Call dial(String number) {
        // The extras are passed as strings, so isvideocall is "false" and not a boolean.
        return open(new Intent(RuntimeEnvironment.getApplication(), Call.class).putExtra("number", number).putExtra("type", "outgoing").putExtra("isvideocall", "false"));
    }

    /** The call screen PhoneService starts for a ringing incoming call. */
    private Intent incoming() throws InterruptedException {
        // The lambda cannot assign a local variable, so a one-element array carries the intent out
        // of it. getNextStartedActivity removes each intent it returns, so a later call sees only
        // newer starts.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "call screen started");
        return started[0];
    }

    static void click(Call call, int id) {
        call.findViewById(id).performClick();
        // The click can post UI updates; idling runs them before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Call call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    static int shown(Call call, int id) {
        return call.findViewById(id).getVisibility();
    }

    private static boolean pressed(Call call, int id) {
        // A button counts as pressed when its background is a ColorDrawable in the btn_pressed
        // color. Any other kind of background throws ClassCastException here instead of returning
        // false.
        return ((ColorDrawable) call.findViewById(id).getBackground()).getColor() == call.getResources().getColor(R.color.btn_pressed);
    }

    private static void dialogOk(String number, int field) {
        // Takes the dialog opened most recently, so this must run right after the click that shows
        // it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(field)).setText(number);
        // The positive button submits whatever text was set, including an empty string.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outgoingCallRingsAtTheMoreNumbersAndTheHangupButtonCancelsThem() throws Exception {
        // Neither peer auto-answers, so both legs keep ringing until they are cancelled.
        SipPeer bob = peer(BOB, false);
        SipPeer carol = peer(CAROL, false);
        // typed on the dial pad as "number,more": the call screen gets the rest as its extra numbers
        Phone phone = (Phone) Robolectric.buildActivity(TabWidget.class).setup().get().getCurrentActivity();
        // The text typed is "ben<pid>,cat<pid>"; the check below shows that only the part after
        // the comma is passed on as morenumbers.
        phone.numberField.setText(BOB + "," + CAROL);
        phone.findViewById(R.id.btncall).performClick();
        Intent dialled = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CAROL, dialled.getStringExtra("morenumbers"));
        Call call = open(dialled);
        // Both peers must receive an INVITE from this user, so the extra number is dialled along
        // with the main one.
        bob.await("INVITE " + ME, 3000);
        carol.await("INVITE " + ME, 3000);
        waitUntil(() -> text(call, R.id.status).equals("Ringing") && PhoneService.instance.callInProgress && !PhoneService.callConnected, "ringing");
        // The first press cancels only the extra leg at CAROL and leaves the screen open; the
        // second press cancels BOB and finishes the screen.
        click(call, R.id.hangup);
        carol.await("CANCEL", 2000);
        assertFalse(call.isFinishing());
        click(call, R.id.hangup);
        bob.await("CANCEL", 2000);
        assertTrue(call.isFinishing());
    }

    @Test
    public void outgoingCallIsAnsweredHeldGivenDtmfAndHungUpByTheButton() throws Exception {
        LinkedBlockingQueue<String> ratings = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when ratingUrl is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The query of every request is queued, so the test can wait for it from its own
            // thread.
            ratings.add(ex.getRequestURI().getQuery());
            // A length of -1 sends the 200 response with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
        // The asserted request "anum=ben<pid>" shows that CALLEDNUMBER is replaced by the dialled
        // number.
        CallInfo.ratingUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/rating?anum=CALLEDNUMBER";
        try {
            SipPeer bob = peer(BOB, true);
            Call call = dial(BOB);
            bob.await("INVITE " + ME, 3000);
            waitUntil(() -> text(call, R.id.status).equals("InCall"), "connected");
            // The timer starts at 0:00 when the call connects.
            assertEquals("InCall 0:00", text(call, R.id.time));
            // the six most used call functions, by count
            for (int id : new int[] {R.id.conference, R.id.bluetooth, R.id.numpad, R.id.hold, R.id.speaker, R.id.mute}) assertEquals(View.VISIBLE, shown(call, id));
            for (int id : new int[] {R.id.transfer, R.id.chat, R.id.video}) assertEquals(View.GONE, shown(call, id));

            click(call, R.id.hold);
            // Hold is sent as a re-INVITE with a sendonly stream.
            bob.await("REINVITE sendonly", 2000);
            assertTrue(pressed(call, R.id.hold_pressed));
            click(call, R.id.numpad);
            assertEquals(View.VISIBLE, shown(call, R.id.numpad_call));
            click(call, R.id.btn5);
            // A press on key 5 sends a SIP INFO carrying signal 5 and a duration of 160, and the
            // digit is shown on the screen.
            assertEquals("INFO Signal=5 Duration=160", bob.await("INFO", 2000));
            assertEquals("5", text(call, R.id.dtmfdisplay));
            for (int id : new int[] {R.id.mute, R.id.speaker, R.id.bluetooth}) click(call, id);
            for (int id : new int[] {R.id.mute_pressed, R.id.speaker_pressed, R.id.bluetooth_pressed}) assertTrue(pressed(call, id));
            // Each click counted once: mute 3 to 4, hold 5 to 6, speaker 4 to 5, numpad 6 to 7,
            // bluetooth 7 to 8, and the other counts did not change.
            assertEquals("12,2,4,6,5,7,8,1,0", AppCore.getInstance().getSetting("callfunctionsbtnusage"));

            // near the ear the screen is hidden and dimmed, away from it shown with its brightness back
            SipConfig.getInstance().proximitySetting = 1;
            // The handler reads values[0] and no sensor (it is null here): 0 counts as near, which
            // hides call_main and dims the window to 0.1.
            call.onSensorChanged(new SensorEvent(null, 0, 0L, new float[] {0f}));
            assertEquals(View.INVISIBLE, shown(call, R.id.call_main));
            assertEquals(0.1f, call.getWindow().getAttributes().screenBrightness, 0.001f);
            call.onSensorChanged(new SensorEvent(null, 0, 0L, new float[] {5f}));
            assertEquals(View.VISIBLE, shown(call, R.id.call_main));
            // A negative screenBrightness leaves the brightness to the system again, as
            // WindowManager.LayoutParams defines it.
            assertTrue(call.getWindow().getAttributes().screenBrightness < 0f);

            // CallNotifyTask: the rating request for the number, 2 s after the dial
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("anum=" + BOB, ratings.poll(3, TimeUnit.SECONDS));

            click(call, R.id.hangup);
            bob.await("BYE", 2000);
            // After the BYE the status shows the call's duration, a few seconds here, so it begins
            // with 0:0.
            waitUntil(() -> text(call, R.id.status).startsWith("Call duration: 0:0"), "ended");
            assertEquals(View.INVISIBLE, shown(call, R.id.call_functions_layout));
            // The screen stays open after the call ends, and only the next press of hangup closes
            // it.
            assertFalse(call.isFinishing() || PhoneService.inCall);
            click(call, R.id.hangup);
            assertTrue(call.isFinishing());
        } finally {
            // The server is stopped even when an assertion fails, so the port is released.
            http.stop(0);
        }
    }

    @Test
    public void inCallWindowIsHiddenNearAndShownFarOnAOneCentimetreSensor() {
        ActivityController<InCallActivity> c = Robolectric.buildActivity(InCallActivity.class);
        // A proximity sensor with a maximum range of 1 is registered before setup, so the activity
        // can find it while it is being created.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(1f);
        shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        InCallActivity window = c.setup().get();
        View content = new View(window);
        window.setContentView(content);
        // 0 is below the 1 cm range and counts as near, which hides the content view.
        window.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {0f}).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        // A value equal to the maximum range counts as far, and the content is shown again.
        window.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {1f}).build());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void incomingCallIsAcceptedAndHungUpByTheCaller() throws Exception {
        // The contacts provider must be registered before a contact is added or looked up.
        ContactsStandIn.register();
        Screens.addContact("Ben Lind", BOB);
        SipPeer bob = peer(BOB, true);
        bob.call(ME);
        Intent intent = incoming();
        assertEquals(BOB, intent.getStringExtra("number"));
        // The type is compared as "incomming", spelled as the code spells it.
        assertEquals("incomming", intent.getStringExtra("type"));
        // The intent carries no name; the screen looks up the contact by itself once it is open.
        assertEquals("", intent.getStringExtra("name"));
        assertEquals("false", intent.getStringExtra("isvideocall"));
        assertEquals("", intent.getStringExtra("id"));
        // The service starts the screen outside an activity, so the NEW_TASK flag is required.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Call call = open(intent);
        assertEquals("Ringing", text(call, R.id.status));
        assertEquals(View.VISIBLE, shown(call, R.id.incoming_layout));
        assertEquals(View.GONE, shown(call, R.id.call_functions_layout));
        // The lookup finishes later, after which calledcaller shows "<contact name> (<number>)".
        waitUntil(() -> text(call, R.id.otherparty_number).equals(BOB) && text(call, R.id.calledcaller).equals("Ben Lind (" + BOB + ")"), "contact looked up");

        click(call, R.id.accept);
        // Accept sends the answer, then the incoming controls are swapped for the call functions.
        bob.await("ANSWERED", 2000);
        assertEquals(View.GONE, shown(call, R.id.incoming_layout));
        assertEquals(View.VISIBLE, shown(call, R.id.call_functions_layout));
        waitUntil(() -> text(call, R.id.status).equals("InCall") && PhoneService.inCall, "connected");

        // a second call reaches the running screen through onNewIntent and is rejected there
        SipPeer carol = peer(CAROL, true);
        carol.call(ME);
        // The screen already running gets the second call through onNewIntent, and
        // Call.phoneNumber switches to the new caller.
        screen.newIntent(incoming());
        assertEquals(View.VISIBLE, shown(call, R.id.incoming_layout));
        assertEquals(CAROL, Call.phoneNumber);
        click(call, R.id.reject);
        // The rejected second call gets 486 (busy) while the first call keeps going.
        carol.await("RESPONSE INVITE 486", 2000);

        bob.hangup();
        waitUntil(() -> !PhoneService.callActive && text(call, R.id.status).startsWith("Call duration: 0:0"), "remote hang-up shown");
        // A hang-up from the remote side still counts as one press here.
        assertEquals(1, Call.hangupPressCount);
        assertEquals(View.INVISIBLE, shown(call, R.id.call_functions_layout));
        assertEquals(View.VISIBLE, shown(call, R.id.hangup_layout));
        assertFalse(call.isFinishing() || PhoneService.inCall);
        click(call, R.id.hangup);
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallsAreRejectedForwardedAndIgnored() throws Exception {
        SipPeer bob = peer(BOB, true);
        bob.call(ME);
        Call call = open(incoming());
        click(call, R.id.reject);
        bob.await("RESPONSE INVITE 486", 2000);
        // The rejected call finishes the screen by itself; close then destroys it before the next
        // incoming call starts a new one.
        waitUntil(call::isFinishing, "closed after the reject");
        close();

        bob.call(ME);
        Call forwarded = open(incoming());
        // Menu item 12 opens the forward dialog; the number is sent back in a 302 redirect and
        // saved as last_forward_number.
        shadowOf(forwarded).clickMenuItem(12);
        dialogOk(CAROL, R.id.number_forwardcall);
        bob.await("RESPONSE INVITE 302", 2000);
        assertEquals(CAROL, AppCore.getInstance().getSetting("last_forward_number"));
        waitUntil(forwarded::isFinishing, "closed after the forward");
        close();

        bob.call(ME);
        Call ignored = open(incoming());
        // Menu item 11 ignores the call, which closes the screen right away without setting up any
        // call state.
        shadowOf(ignored).clickMenuItem(11);
        assertTrue(ignored.isFinishing());
        assertFalse(PhoneService.inCall || PhoneService.callActive);
    }

    @Test
    public void conferenceDialsATypedNumberAndInterconnectJoinsTheHeldCall() throws Exception {
        SipPeer bob = peer(BOB, true);
        SipPeer carol = peer(CAROL, true);
        Call call = dial(BOB);
        waitUntil(() -> text(call, R.id.status).equals("InCall"), "connected");
        click(call, R.id.hold);
        // BOB is put on hold before the conference so the interconnect step can join the held
        // call.
        bob.await("REINVITE sendonly", 2000);

        click(call, R.id.conference);
        // With only one call the interconnect option in the conference dialog is hidden.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.interconnect_conference).getVisibility());
        dialogOk(CAROL, R.id.number_conference);
        carol.await("INVITE " + ME, 2000);
        // The typed number is dialled as a second call; both calls must be connected before
        // interconnect is offered.
        waitUntil(() -> PhoneService.instance.sipStack.getConnectedCallCount() == 2, "two calls");
        assertEquals(CAROL, AppCore.getInstance().getSetting("last_conference_number"));

        click(call, R.id.conference);
        View join = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.interconnect_conference);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // Interconnect resumes BOB with a sendrecv re-INVITE, and the hold button no longer shows
        // as pressed.
        bob.await("REINVITE sendrecv", 2000);
        assertFalse(pressed(call, R.id.hold_pressed));
    }

    @Test
    public void chatOpensFromTheButtonAndTheMenu() throws Exception {
        peer(BOB, true);
        Call call = dial(BOB);
        waitUntil(() -> text(call, R.id.status).equals("InCall"), "connected");
        click(call, R.id.chat);
        Intent chat = shadowOf(call).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat", chat.getStringExtra("action"));
        assertEquals(BOB, chat.getStringExtra("tofrom"));
        // This lifecycle sequence acts like coming back from the chat; the screen must show the
        // other party again afterwards.
        screen.pause().stop().restart().start().resume();  // back from the chat
        waitUntil(() -> text(call, R.id.calledcaller).equals(BOB) && text(call, R.id.otherparty_number).equals(BOB), "other party shown again");
        // Menu item 8 opens the same chat as the chat button.
        shadowOf(call).clickMenuItem(8);
        assertEquals(BOB, shadowOf(call).getNextStartedActivity().getStringExtra("tofrom"));
    }

    @Test
    public void transferIsTypedInTheDialogAndAnEmptyNumberIsRefused() throws Exception {
        SipPeer bob = peer(BOB, true);
        SipPeer carol = peer(CAROL, true);
        Call call = dial(BOB);
        waitUntil(() -> text(call, R.id.status).equals("InCall"), "connected");

        // Menu item 1 opens the transfer dialog; interconnect is hidden because there is only one
        // call.
        shadowOf(call).clickMenuItem(1);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.interconnect_calltransfer).getVisibility());
        // An empty number is refused with the err_msg_15 toast and is not sent.
        dialogOk("", R.id.number_calltransfer);
        assertEquals(call.getString(R.string.err_msg_15), ShadowToast.getTextOfLatestToast());

        shadowOf(call).clickMenuItem(1);
        dialogOk(CAROL, R.id.number_calltransfer);
        // The transfer is sent to BOB as a REFER to CAROL's SIP URI; BOB then calls CAROL and
        // reports TRANSFERRED.
        assertTrue(bob.await("REFER", 2000).startsWith("REFER sip:" + CAROL + "@"));
        carol.await("INVITE " + BOB, 2000);
        bob.await("TRANSFERRED", 2000);
        // The transferred call ends on this side, counted as one hang-up press.
        waitUntil(() -> Call.hangupPressCount == 1 && !PhoneService.callActive, "transferred call ended");
        assertEquals(CAROL, AppCore.getInstance().getSetting("last_transfer_number"));
    }
}
