/*
 * Provides one SIP server per JVM for the tests. start asks the script for its status first and
 * launches the server only when that check fails. Success is recorded in a static flag, so later
 * calls return at once. The port and the script directory come from the sip.port and sip.dir
 * system properties, both read once when the class loads.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in SIP server (stubs/sip/kamailio.sh) on 127.0.0.1:5070, or reuses a running one; stops it at JVM exit when it started it. */
public final class Kamailio {
    public static final int PORT = Integer.getInteger("sip.port", 5070);
    public static final String SERVER = "127.0.0.1:" + PORT;
    private static boolean ready;

    private Kamailio() {}

    /**
     * synchronized, and ready is set only after everything else succeeds, so concurrent first
     * calls start the server once, and a failed start leaves ready false so a later call tries
     * again.
     */
    public static synchronized void start() throws Exception {
        if (ready) return;
        final String script = new File(System.getProperty("sip.dir", "stubs/sip"), "kamailio.sh").getPath();
        // A zero exit from status means a server is already up, so nothing is launched and no stop
        // hook is added; only a server this JVM started gets stopped at exit.
        if (run(script, "status") != 0) {
            if (run(script, "start") != 0) throw new IllegalStateException("kamailio did not start (" + script + ")");
            Runtime.getRuntime().addShutdownHook(new Thread(() -> run(script, "stop")));
        }
        ready = true;
    }

    private static int run(String script, String cmd) {
        try {
            Process p = new ProcessBuilder("sh", script, cmd, Integer.toString(PORT)).inheritIO().start();
            // A script that runs longer than 20 s, or cannot be launched at all, gives -1, which
            // start treats like any non-zero exit; the process is not killed when the wait times
            // out.
            return p.waitFor(20, TimeUnit.SECONDS) ? p.exitValue() : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
