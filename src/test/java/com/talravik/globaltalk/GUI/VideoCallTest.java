/*
 * Runs video calls end to end with a PhoneService registered at the SIP server, the Call activity,
 * and a SipPeer named BOB that takes video. Local sockets are replaced by LocalSocketPipe. One
 * test dials out from the dial pad's Video call item and follows the offer, the camera preview,
 * the sending of video packets, and the re-INVITEs that drop and re-add video. The other test
 * receives a video offer, ticks the accept-video box and answers. setUp must finish registration
 * before the peer starts, and tearDown closes the screen, then the peer, then the service.
 */
package com.talravik.globaltalk.GUI;

import static com.talravik.globaltalk.GUI.CallTest.click;
import static com.talravik.globaltalk.GUI.CallTest.shown;
import static com.talravik.globaltalk.GUI.CallTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.lanmelio.mizudroid.sipstack.SipPeer;
import com.talravik.globaltalk.GUI.shadows.LocalSocketPipe;
import java.net.DatagramPacket;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Video calls through the call screen, PhoneService at kamailio and a SIP party that takes video; camera and recorder are Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LocalSocketPipe.Server.class, LocalSocketPipe.Client.class})
public class VideoCallTest {
    private static final String ID = Long.toString(ProcessHandle.current().pid());
    // The process id suffix gives each test process its own names, e.g. pid 4242 gives vida4242
    // and vidb4242.
    private static final String ME = "vida" + ID, BOB = "vidb" + ID;
    private ServiceController<PhoneService> service;
    private ActivityController<Call> screen;
    private SipPeer bob;

    @Before
    public void setUp() throws Exception {
        Kamailio.start();
        AppCore app = AppCore.getInstance();
        app.setSetting("sipusername", ME);
        app.setSetting("password", "secret");
        app.setSetting("serveraddress_orig", Kamailio.SERVER);
        app.setSetting("callfunctionsbtnusage", "1,1,1,1,1,1,1,1,9");
        // Stored as false so the incoming test can check that the accept-video box starts
        // unchecked and that a click stores "true".
        app.setSetting("video_accept_checkbox", "false");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Statics of PhoneService and Call keep their values between tests in one JVM, so they are
        // reset here.
        PhoneService.callFunctionButtonCount = 0;
        PhoneService.screenWidthMm = 55;
        Call.newIntentReceived = false;
        service = Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        // Blocks until the service has registered ME, before the peer starts and before any call
        // is made.
        waitUntil(() -> PhoneService.registered, "registered");
        bob = SipPeer.start(BOB);
        bob.video = true;
    }

    @After
    public void tearDown() {
        // JUnit makes a new instance per test, so screen is null unless this test opened a call
        // screen.
        if (screen != null) screen.pause().stop().destroy();
        bob.stop();
        service.destroy();
    }

    private Call open(Intent intent) {
        screen = Robolectric.buildActivity(Call.class, intent).setup();
        // Advances the main looper's clock by 200 ms, so delayed tasks the screen posted on start
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen.get();
    }

    /** The window gives the shown preview its surface: the recorder starts on the camera. */
    private static void surface(Call call) {
        // Each callback registered on Robolectric's fake holder is told of a created surface and
        // then of a 176 by 144 size, the order a window would use.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(call.videoPreview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, 0, 176, 144);
        }
    }

    @Test
    public void videoCallOffersVideoSendsItAndStopAndAddReInvite() throws Exception {
        // the dial pad tab's menu item "Video call" for the typed number
        TabWidget tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
        // Phone.instance is the dial pad activity the tab host just started; the number goes into
        // its field before the menu is built.
        Phone.instance.numberField.setText(BOB);
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(tabs);
        tabs.onPrepareOptionsMenu(menu);
        tabs.onOptionsItemSelected(menu.findItem(TabWidget.MENU_VIDEOCALL));
        Call call = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // matches needs the whole awaited line to end in " video " and a port from 1 up: "...
        // video 40000" passes and "... video 0" fails.
        assertTrue(bob.await("INVITE " + ME, 3000).matches(".* video [1-9][0-9]*"));
        assertEquals(View.VISIBLE, shown(call, R.id.video_layout));
        surface(call);
        // Both hold only after surface() has handed over the surface.
        assertTrue(call.camera != null && call.videoRecordThread.isAlive());
        // a tap on the preview turns the camera off: the recorder records on at the default size
        call.videoPreview.performClick();
        assertNull(call.camera);
        // Read by reflection; Robolectric's shadow then reports whether the recorder is still
        // recording after the camera was turned off.
        MediaRecorder recorder = ReflectionHelpers.getField(call, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        waitUntil(() -> PhoneService.callConnected, "connected");
        assertEquals(View.VISIBLE, shown(call, R.id.video));

        // what the recording thread hands on reaches the m=video port of the answer
        PhoneService.instance.sipStack.videoSender.send(new byte[] {(byte) 0x80, 34, 0, 1}, 4);
        // A two-second receive timeout makes a lost packet throw SocketTimeoutException instead of
        // blocking the test.
        bob.rtp.setSoTimeout(2000);
        // The peer should get exactly the four bytes handed to the video sender above; the 16-byte
        // buffer is larger, so a longer packet would show in getLength.
        DatagramPacket p = new DatagramPacket(new byte[16], 16);
        bob.rtp.receive(p);
        assertEquals(4, p.getLength());

        // Turning video off sends a re-INVITE whose video port is 0, which declines the stream in
        // SDP; the camera is released and the recording thread ends.
        click(call, R.id.video);
        bob.await("REINVITE sendrecv video 0", 2000);
        assertEquals(View.GONE, shown(call, R.id.video_layout));
        assertNull(call.camera);
        waitUntil(() -> !call.videoRecordThread.isAlive(), "recording thread ended");

        // Menu item 7 adds video back: the re-INVITE carries a video port from 1 up again.
        shadowOf(call).clickMenuItem(7);
        assertTrue(bob.await("REINVITE sendrecv", 2000).matches(".* video [1-9][0-9]*"));
        assertEquals(View.VISIBLE, shown(call, R.id.video_layout));
    }

    @Test
    public void acceptedVideoOfferAnswersWithVideoAndShowsTheVideoLayout() throws Exception {
        bob.call(ME);
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, which cannot assign a local;
        // polling goes on until the service has started an activity.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "call screen started");
        assertEquals("true", started[0].getStringExtra("isvideocall"));
        Call call = open(started[0]);
        assertEquals(View.VISIBLE, shown(call, R.id.incoming_video_layout));
        CheckBox accept = call.findViewById(R.id.accept_video);
        assertFalse(accept.isChecked());
        click(call, R.id.accept_video);
        assertEquals("true", AppCore.getInstance().getSetting("video_accept_checkbox"));

        click(call, R.id.accept);
        // With the box ticked, the answer carries video, so the peer's line ends in a video port
        // from 1 up.
        assertTrue(bob.await("ANSWERED", 2000).matches("ANSWERED video [1-9][0-9]*"));
        assertEquals(View.VISIBLE, shown(call, R.id.video_layout));
        assertEquals(View.GONE, shown(call, R.id.incoming_video_layout));
    }
}
