/*
 * connectHttp's GET through AsyncHttpRequest and MyRunnable, against a file that the backend
 * stand-in (stubs/server) serves on 127.0.0.1.
 */
package com.ixtetec.framework.http;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ConnectHttpTest {

    @Test
    public void httpLinkHandsTheBodyToTheListenerOnTheMainThread() throws Exception {
        File data = new File("stubs/server/data");
        BackendServer server = BackendServer.start(0, data);
        try {
            // A one-slot array lets the listener lambda hand its body back, since a lambda may
            // only capture effectively final locals.
            final String[] got = new String[1];
            connectHttp.httpLink(RuntimeEnvironment.getApplication(), server.origin() + "/sleep_tips.json", (retCode, retValue) -> {
                // The listener checks its own thread, so a body delivered off the main looper
                // fails the test even when the text is right.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                assertEquals(connectHttp.SUCCESS, retCode);
                got[0] = retValue;
            });
            // The request's answer is delivered only as the test itself runs the main looper, so
            // the wait goes through idleUntilFilled rather than a plain sleep.
            idleUntilFilled(got);
            // The body must match the served file byte for byte once decoded as UTF-8.
            assertEquals(new String(Files.readAllBytes(new File(data, "sleep_tips.json").toPath()), StandardCharsets.UTF_8), got[0]);
        } finally {
            // Stopping in finally frees the server even when an assertion above has failed.
            server.stop();
        }
    }

    @Test
    public void twoPendingLinksEachReachTheirOwnListener() throws Exception {
        File data = new File("stubs/server/data");
        BackendServer server = BackendServer.start(0, data);
        try {
            final String[] got = new String[2];
            // Both requests are started before any idling, so both are pending together; if
            // replies reached the wrong listener, the two slots would swap and the asserts below
            // would fail.
            connectHttp.httpLink(RuntimeEnvironment.getApplication(), server.origin() + "/sleep_tips.json", (retCode, retValue) -> got[0] = retValue);
            connectHttp.httpLink(RuntimeEnvironment.getApplication(), server.origin() + "/versions.json", (retCode, retValue) -> got[1] = retValue);
            idleUntilFilled(got);
            assertEquals(new String(Files.readAllBytes(new File(data, "sleep_tips.json").toPath()), StandardCharsets.UTF_8), got[0]);
            assertEquals(new String(Files.readAllBytes(new File(data, "versions.json").toPath()), StandardCharsets.UTF_8), got[1]);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until every slot of got holds a body, for about ten seconds at most. */
    private static void idleUntilFilled(String[] got) throws InterruptedException {
        // On timeout the loop just returns, so a slot still null is reported by the assertEquals
        // that follows, not here.
        for (int i = 0; i < 1000 && Arrays.asList(got).contains(null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
