package com.talravik.globaltalk.GUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.lanmelio.mizudroid.sipstack.Kamailio;
import com.talravik.globaltalk.stubs.ContactsStandIn;
import com.talravik.globaltalk.stubs.ProviderApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the start command. mvn -q test -Dtest=AppLaunch [-Dlaunch.type=NUMBER] [-Dlaunch.qualifiers=w411dp-h891dp-xhdpi]
 * starts the stand-ins (SIP server on 127.0.0.1:5070, contacts provider), gives an empty account the stand-in SIP
 * account, starts the launcher and PhoneService as the app does, prints the visible texts and writes
 * target/screenshots/launch.png. With launch.type it types NUMBER on the dial pad, presses call and reports what opened.
 * With -Dlaunch.uri=tel:NUMBER (or sip:...) the app is opened as the phone's dialer hands it a number: a CALL intent that the manifest resolves.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        long t0 = System.nanoTime();
        String qualifiers = System.getProperty("launch.qualifiers", "");
        // Qualifiers must be set before any activity is built so that resources resolve for that
        // screen size and density.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        ContactsStandIn.register();
        // A failed SIP server start is only printed, so the screens are still reported, just
        // without a registration.
        try {
            Kamailio.start();
        } catch (Exception e) {
            System.out.println("SIP server not started: " + e.getMessage());
        }
        AppCore core = AppCore.getInstance();
        if (core.getSetting("sipusername").isEmpty()) {
            core.setSetting("sipusername", System.getProperty("launch.user", "alice"));
            core.setSetting("password", "secret");
            core.setSetting("serveraddress_orig", Kamailio.SERVER);
        }
        // the provider's web API stand-in, and the account's request addresses pointing at it
        String api = "*http://127.0.0.1:" + new ProviderApiServer().user(core.getSetting("sipusername"), core.getSetting("password"), 10).pin("123456", 5).rate("", "0.02").start(0)
                + "/mvapireq/?authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&apientry=";
        core.setSetting("balanceurl", api + "balance");
        core.setSetting("ratingurl", api + "rating&anum=CALLEDNUMBER");
        core.setSetting("rechargeurl", api + "recharge&pin=PINCODE");
        core.setSetting("callbackurl", api + "callback&anum=PHONE1");
        core.setSetting("p2purl", api + "p2p&anum=PHONE1&bnum=PHONE2");
        core.setSetting("smsurl", api + "sms&anum=PHONE1&bnum=PHONE2&txt=TEXT");
        // CallInfo is loaded only after all settings are written, so it reads the final account
        // values.
        CallInfo.load();

        String uri = System.getProperty("launch.uri", "");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With a URI, a CALL intent limited to this package is resolved through the manifest, and
        // the class it resolves to is set explicitly because buildActivity needs a component.
        if (!uri.isEmpty()) {
            launcher = new Intent(Intent.ACTION_CALL, Uri.parse(uri)).setPackage(app.getPackageName());
            launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        }
        System.out.println("launcher intent: " + launcher);
        // The class is taken from the intent's component, so the same line builds either the
        // launcher activity or the call target.
        Activity tabs = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Robolectric only records the service intent the activity sent, so the service is created
        // and started here by hand, and only if one was sent.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("service started: " + service);
        if (service != null) Robolectric.buildService(PhoneService.class, service).create().startCommand(0, 1);
        // Polls the registered flag for up to 5 s, then carries on whether or not registration
        // happened.
        for (long end = System.currentTimeMillis() + 5000; !PhoneService.registered && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // a second for the answers that follow the registration (the credit)
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SIP status: " + PhoneService.getStatus() + " (" + CallInfo.username + " at " + CallInfo.server + ")");
        report("launch", tabs.getWindow().getDecorView());

        String type = System.getProperty("launch.type", "");
        if (!type.isEmpty() && Phone.instance != null) {
            Phone phone = Phone.instance;
            for (char c : type.toCharArray()) {
                // Maps each character to a key: * and # have fixed ids, and a digit is looked up
                // by reflection as field "btn" plus the digit. Anything else maps to 0 and is
                // appended to numberField directly; for example "1#" touches btn1 and then
                // btndiez.
                int id = c == '*' ? R.id.btnast : c == '#' ? R.id.btndiez : c >= '0' && c <= '9' ? R.id.class.getField("btn" + c).getInt(null) : 0;
                // Keys get a real down-and-up touch pair rather than performClick.
                if (id != 0) touch(phone.findViewById(id));
                else phone.numberField.append(String.valueOf(c));
            }
            shadowOf(Looper.getMainLooper()).idle();
            report("typed", tabs.getWindow().getDecorView());
            phone.findViewById(R.id.btncall).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A started activity is only looked for when digits were typed or a URI was given.
        if (!type.isEmpty() || !uri.isEmpty()) {
            Intent opened = shadowOf(app).getNextStartedActivity();
            System.out.println("opened: " + opened + (opened != null ? " " + extras(opened.getExtras()) : ""));
            // Only screens of this app are built; an intent aimed at another package is printed
            // and nothing more.
            if (opened != null && opened.getComponent() != null && opened.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
                    // idleFor advances the looper clock by 200 ms so delayed posts run, then 1.5 s
                    // of real-time idling lets background answers land before the report.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                    for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
                    report("opened", screen.getWindow().getDecorView());
                } catch (Throwable e) {
                    System.out.println("opened screen failed: " + e);
                }
            }
        }
        // A dialog left showing from any stage gets its own report.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) report("dialog", dialog.getWindow().getDecorView());
        System.out.printf("AppLaunch done in %d ms (inside the sandbox)%n", (System.nanoTime() - t0) / 1_000_000);
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP 50 ms later at point (1,1), inside the view, with no
     * meta state, so the view sees a complete tap.
     */
    private static void touch(View key) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Joins the bundle's entries as key=value separated by spaces, trimming the trailing space; a
     * null bundle gives an empty string.
     */
    private static String extras(Bundle b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) for (String k : b.keySet()) sb.append(k).append('=').append(b.get(k)).append(' ');
        return sb.toString().trim();
    }

    /**
     * Prints the path of the PNG that Screens.savePng wrote under this name, the root view's size,
     * and then each visible text indented.
     */
    private static void report(String name, View root) throws Exception {
        System.out.println("== " + name + ": " + Screens.savePng(root, name).getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        for (String t : Screens.visibleTexts(root)) System.out.println("  " + t);
    }
}
