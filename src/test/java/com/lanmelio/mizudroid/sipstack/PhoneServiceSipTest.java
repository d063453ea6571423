/*
 * Runs the real PhoneService under Robolectric against a live SIP server and SipPeer parties, then
 * checks both sides: the event strings each peer reports, and PhoneService's static flags, call
 * log, messages and presence map. setUp starts the server once and clears the shared static
 * collections. tearDown stops all peers in parallel while the service is destroyed. Results arrive
 * asynchronously, so tests poll with real time through waitUntil instead of asserting at once.
 */
package com.lanmelio.mizudroid.sipstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.talravik.globaltalk.GUI.AppCore;
import com.talravik.globaltalk.GUI.PhoneService;
import com.talravik.globaltalk.GUI.TabWidget;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

/** PhoneService with its SipStackApi and SipStackCore against the stand-in SIP server (kamailio on 127.0.0.1:5070) and test-side SIP parties. */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceSipTest {
    /** User names carry the JVM's pid, so that test runs sharing the server do not take each other's calls. */
    private static final String ID = Long.toString(ProcessHandle.current().pid());
    private static final String ALICE = "alice" + ID, BOB = "bob" + ID, CAROL = "carol" + ID;
    /**
     * Kept so tearDown can destroy the service that startService built; it stays null in a test
     * that never starts one.
     */
    private ServiceController<PhoneService> service;
    /**
     * Every peer made through peer() is listed here so tearDown stops it even when the test fails
     * midway.
     */
    private final List<SipPeer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Kamailio.start();
        // These collections are static, so entries left by an earlier test would otherwise shift
        // row(0) and break the size checks.
        PhoneService.callLog.clear();
        PhoneService.messages.clear();
        PhoneService.presenceStatus.clear();
    }

    @After
    public void tearDown() throws Exception {
        List<Thread> stops = new ArrayList<>();
        // Each peer's stop unregisters and can wait about a second, so all peers stop on their own
        // threads while the service is destroyed.
        for (SipPeer p : peers) stops.add(new Thread(p::stop));
        for (Thread t : stops) t.start();
        if (service != null) service.destroy();
        // Joining ensures every peer has unregistered and closed its sockets before the next
        // test's setUp runs.
        for (Thread t : stops) t.join();
    }

    /** The account points at server; the service is started as the app starts it. */
    private SipStackApi startService(String server) {
        AppCore app = AppCore.getInstance();
        app.setSetting("sipusername", ALICE);
        app.setSetting("password", "secret");
        // Set before the service is built so that its start sees this account and server.
        app.setSetting("serveraddress_orig", server);
        // startCommand(0, 1) passes no flags and start id 1; the controller is kept for tearDown.
        service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        // The stack is taken from the static PhoneService.instance, not from the controller.
        return PhoneService.instance.sipStack;
    }

    private SipStackApi registered() {
        SipStackApi api = startService(Kamailio.SERVER);
        // registered is a static flag; waiting on it keeps the next steps from racing the REGISTER
        // exchange.
        waitUntil(() -> PhoneService.registered, "registered", 5000);
        return api;
    }

    private SipPeer peer(String user) throws Exception {
        SipPeer p = SipPeer.start(user);
        peers.add(p);
        return p;
    }

    /**
     * Polls every 10 ms until the condition holds or ms have passed, so 5000 allows roughly 500
     * checks. The condition is tested before the deadline, so one that turns true right at the end
     * still passes. An interrupt fails the test instead of being swallowed.
     */
    private static void waitUntil(BooleanSupplier condition, String what, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not " + what + " within " + ms + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void registersAtTheServer() {
        SipStackApi api = registered();
        // The numeric state is asserted together with both status texts, so the stack and the
        // service must agree.
        assertEquals(2, api.getConnectionState());
        assertEquals("Registered", api.getStatusText());
        assertEquals("Registered", PhoneService.getStatus());
        assertTrue(api.isRunning());
        // started may be set later than registered, so it gets its own wait rather than a plain
        // assert.
        waitUntil(() -> PhoneService.started, "started", 2000);
    }

    @Test
    public void reconnectRegistersAgainAndPutsTheRegisterSettingBack() {
        registered();
        // Sets up the state Reconnect has to undo: register switched off with 1 saved in
        // registerBackup, and the service marked unregistered so the wait below sees only the new
        // registration.
        AppCore.getInstance().setSetting("register", "0");
        TabWidget.registerBackup = "1";
        PhoneService.registered = false;
        // setup takes the activity through create, start and resume so its options menu can be
        // prepared.
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        // Items are matched by their English title; if none matches, nothing is clicked and the
        // wait below times out.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals("Reconnect")) tabs.onOptionsItemSelected(menu.getItem(i));
        }
        waitUntil(() -> PhoneService.registered, "registered again", 5000);
        waitUntil(() -> {
            // The setting is restored by work posted to the main looper, which Robolectric runs
            // only when idled, so each poll advances it by 250 ms before reading the setting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return AppCore.getInstance().getSetting("register").equals("1");
        }, "register restored", 3000);
        // registerBackup must be emptied once the setting is put back.
        assertEquals("", TabWidget.registerBackup);
    }

    @Test
    public void registrationFailsOnAnUnknownServerPort() {
        // 5071 is not the server's port, so registration cannot succeed; 8 s gives the stack time
        // to give up.
        SipStackApi api = startService("127.0.0.1:5071");
        waitUntil(() -> api.getConnectionState() == 3, "failed", 8000);
        assertEquals("Register Failed", api.getStatusText());
        assertFalse(PhoneService.registered);
        assertEquals(1, api.getResetState());
    }

    @Test
    public void outgoingCallIsAnsweredHeldResumedSendsDtmfAndHangsUp() throws Exception {
        SipPeer bob = peer(BOB);
        SipStackApi api = registered();
        // The call is placed only after registration, so the INVITE goes through the server to
        // bob's binding; bob answers on its own because autoAnswer is on.
        assertTrue(api.call(BOB, 0));
        bob.await("INVITE " + ALICE, 3000);
        waitUntil(() -> PhoneService.callConnected, "connected", 3000);
        assertTrue(PhoneService.callActive && PhoneService.inCall);
        // callInProgress is the flag the incoming tests wait on while a call rings, and it must be
        // off once this call is answered.
        assertFalse(PhoneService.instance.callInProgress);
        assertTrue(PhoneService.instance.currentCallId.length() > 0);
        assertEquals(1, api.getConnectedCallCount());

        // The peer must see a re-INVITE whose SDP says sendonly on hold, then one that says
        // sendrecv on resume; it answers each with the mirrored direction.
        assertTrue(api.stack.hold(-1, true));
        bob.await("REINVITE sendonly", 2000);
        assertTrue(api.stack.hold(-1, false));
        bob.await("REINVITE sendrecv", 2000);
        api.sendDtmf("5");
        // DTMF travels as SIP INFO; the peer joins the body lines with spaces, which gives this
        // exact string.
        assertEquals("INFO Signal=5 Duration=160", bob.await("INFO", 2000));

        assertTrue(api.hangup("User Hung Up"));
        bob.await("BYE", 2000);
        assertFalse(PhoneService.callActive || PhoneService.callConnected || PhoneService.inCall);
        assertEquals("", PhoneService.instance.currentCallId);
        // Bob appears as both name and number, and the answered outgoing call gets state 1, the
        // same value as the accepted incoming call below.
        assertEquals(Arrays.asList(BOB, BOB, "1"), row(0));
    }

    @Test
    public void incomingCallIsAccepted() throws Exception {
        SipPeer bob = peer(BOB);
        // With autoAnswer off the call keeps ringing until the test accepts or rejects it.
        bob.autoAnswer = false;
        SipStackApi api = registered();
        bob.call(ALICE);
        waitUntil(() -> PhoneService.instance.callInProgress, "ringing", 3000);
        assertTrue(PhoneService.callActive);
        assertEquals(BOB, api.getIncomingDisplay());
        // Accepting sends the 200 OK, which bob reports as ANSWERED after it has ACKed.
        api.stack.accept(-2);
        bob.await("ANSWERED", 2000);
        assertTrue(PhoneService.callConnected);
        // The leg is answered, so SipPeer ends it with BYE, not CANCEL.
        bob.hangup();
        waitUntil(() -> !PhoneService.callActive, "ended", 2000);
        assertEquals(Arrays.asList(BOB, BOB, "1"), row(0));
    }

    @Test
    public void incomingCallIsRejectedAndAMissedOneIsLogged() throws Exception {
        SipPeer bob = peer(BOB);
        bob.autoAnswer = false;
        SipStackApi api = registered();
        bob.call(ALICE);
        waitUntil(() -> PhoneService.instance.callInProgress, "ringing", 3000);
        // Rejecting answers the INVITE with 486. The log keeps state 1 for this call, while the
        // ringing call that bob cancels below is logged with state 2.
        api.stack.reject(-2);
        bob.await("RESPONSE INVITE 486", 2000);
        assertFalse(PhoneService.callActive);
        assertEquals("1", row(0).get(2));

        // The rejected call's leg was dropped on its 486, so bob's hangup finds only this
        // unanswered leg and sends CANCEL.
        bob.call(ALICE);
        waitUntil(() -> PhoneService.instance.callInProgress, "ringing", 3000);
        bob.hangup();
        waitUntil(() -> !PhoneService.callActive, "cancelled", 2000);
        // row(0) changes from 1 to 2, so the newest log entry is kept at index 0.
        assertEquals("2", row(0).get(2));
    }

    @Test
    public void messageIsSentAndOneIsReceived() throws Exception {
        SipPeer bob = peer(BOB);
        SipStackApi api = registered();
        // Target and text share one string and are split at the first comma. The text itself holds
        // a comma and non-ASCII letters, which must arrive unchanged as UTF-8.
        assertTrue(api.sendMessage(BOB + ",hello bob, üñí"));
        bob.await("MESSAGE " + ALICE + " hello bob, üñí", 2000);
        bob.message(ALICE, "hi alice");
        waitUntil(() -> PhoneService.messages.size() == 1, "message received", 2000);
        // Each messages entry starts with sender and text; subList ignores whatever follows.
        assertEquals(Arrays.asList(BOB, "hi alice"), PhoneService.messages.get(0).subList(0, 2));
    }

    @Test
    public void presenceProbesFillPresenceStatus() throws Exception {
        peer(BOB);
        SipStackApi api = registered();
        // A comma-separated list of one registered user and one unknown user must give two
        // answers, stored by user name.
        api.stack.checkPresence(BOB + ",nobody" + ID);
        waitUntil(() -> PhoneService.presenceStatus.size() == 2, "presence answers", 3000);
        assertEquals("3", PhoneService.presenceStatus.get(BOB));
        assertEquals("0", PhoneService.presenceStatus.get("nobody" + ID));
    }

    @Test
    public void transferByReferReachesTheThirdParty() throws Exception {
        SipPeer bob = peer(BOB);
        SipPeer carol = peer(CAROL);
        SipStackApi api = registered();
        api.call(BOB, 0);
        waitUntil(() -> PhoneService.callConnected, "connected", 3000);
        // transfer sends a REFER to bob. Bob NOTIFYs 100 Trying, INVITEs carol, and after carol's
        // 200 sends a NOTIFY with 200 OK and reports TRANSFERRED; the service then ends its own
        // call with a BYE.
        api.transfer(CAROL);
        // Only the start of the Refer-To URI is checked, because its host part is whatever the
        // service writes.
        assertTrue(bob.await("REFER", 2000).startsWith("REFER sip:" + CAROL + "@"));
        // Carol is called from bob's side (From bob), which proves bob followed the REFER.
        carol.await("INVITE " + BOB, 2000);
        bob.await("TRANSFERRED", 2000);
        bob.await("BYE", 2000);
        waitUntil(() -> !PhoneService.callActive, "transferred call ended", 2000);
    }

    /** Call-log row i without its date: [name, number, state]. */
    private static List<String> row(int i) {
        // Each row must hold at least four fields, or the get calls throw.
        List<String> r = PhoneService.callLog.get(i);
        return Arrays.asList(r.get(0), r.get(1), r.get(3));
    }
}
