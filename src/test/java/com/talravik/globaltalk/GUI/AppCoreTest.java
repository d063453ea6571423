/*
 * Checks AppCore under Robolectric, so the application object and its file storage exist. Settings
 * persistence is tested by wiping the static settingsMap and running onCreate again. Lists are
 * tested by a save and load round trip, and the number and date helpers by fixed inputs.
 * sendRequest is run against a local JDK HttpServer, which hands the request URI to the test
 * thread through a queue and answers with text that the app is expected to show as a toast.
 */
package com.talravik.globaltalk.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app object: settings store, persisted lists, number and date helpers, provider requests. */
@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {

    @Test
    public void settingSurvivesANewAppObject() {
        AppCore app = (AppCore) RuntimeEnvironment.getApplication();
        assertEquals("", app.getSetting("voicemail"));
        app.setSetting("voicemail", "*98");
        // Replacing the static map and calling onCreate stands for a restart, so "*98" can only
        // come back from storage.
        AppCore.settingsMap = new HashMap<String, List<String>>();
        app.onCreate();
        assertEquals("*98", AppCore.getInstance().getSetting("voicemail"));
    }

    @Test
    public void listSavedLoadsBackEqual() {
        List<List<String>> rows = new ArrayList<List<String>>();
        rows.add(new ArrayList<String>(Arrays.asList("Ann", "+4912345", "1700000000000", "2")));
        rows.add(new ArrayList<String>(Arrays.asList("", "bob@example.org", "1700000001000", "1")));
        AppCore.saveList(rows, "testlist");
        assertTrue(AppCore.fileExists("testlist"));
        assertEquals(rows, AppCore.loadList("testlist"));
    }

    @Test
    public void numbersAreCleanedAndDatesFormatted() {
        // Spaces, parentheses, dashes and dots are stripped and the leading plus kept; an address
        // containing @ only loses its leading space.
        assertEquals("+49301234567", AppCore.normalizeNumber(" +49 (30) 123-45.67 "));
        assertEquals("bob@sip.example.org", AppCore.normalizeNumber(" bob@sip.example.org"));
        // The default zone is fixed to UTC so 1700000000000 ms always formats to the same text;
        // another zone would shift the hour.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2023-11-14 22:13", AppCore.formatDate(1700000000000L));
    }

    @Test
    public void sendRequestFillsTheTemplateAndShowsTheAnswer() throws Exception {
        // A capacity-one queue carries the request URI from the server thread to the test thread,
        // where poll waits up to 10 s.
        BlockingQueue<String> seen = new ArrayBlockingQueue<String>(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // template is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestURI().toString());
            byte[] answer = "Callback accepted".getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            CallInfo.username = "alice";
            CallInfo.password = "secret";
            // USERNAME, MD5VALUE, MD5SALT and PHONE1 are placeholders that the request must come
            // back with filled in.
            String template = "*http://127.0.0.1:" + server.getAddress().getPort()
                    + "/mvapireq/?apientry=callback&authid=USERNAME&authmd5=MD5VALUE&authsalt=MD5SALT&anum=PHONE1";
            // "+4930 1" fills PHONE1; the request must end with it URL-encoded, the plus as %2B
            // and the space as +.
            AppCore.getInstance().sendRequest(template, "", "+4930 1", "", "", "phone_callback");
            String uri = seen.poll(10, TimeUnit.SECONDS);
            assertTrue(uri, uri.startsWith("/mvapireq/?apientry=callback&authid=alice&authmd5="));
            // The salt is read from the actual request, as hex digits, and the expected digest is
            // then recomputed with hash over salt followed by the password.
            String salt = uri.replaceAll(".*authsalt=([0-9a-f]+).*", "$1");
            assertTrue(uri, uri.contains("authmd5=" + AppCore.hash(salt + "secret") + "&"));
            assertTrue(uri, uri.endsWith("&anum=%2B4930+1"));
            // The answer reaches the app on another thread, so the main looper is idled in a loop,
            // for up to 5 s, until a toast appears.
            long end = System.currentTimeMillis() + 5000;
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("Callback accepted", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread do not
            // outlive the test.
            server.stop(0);
        }
    }
}
