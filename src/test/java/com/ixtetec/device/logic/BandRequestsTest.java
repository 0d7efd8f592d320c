/*
 * (stubs-robolectric) and the backend stand-in: its time request gets the phone's time, find
 * phone posts and cancels the ringing notification, and a watch face chosen from the server's list
 * (as the watch-face list's install button sends it) is looked up, downloaded, written in packets
 * and installed, and the server records it as the band's installed face.
 */
package com.ixtetec.device.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.bluetooth.handring.BTFlash;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.UserDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BandRequestsTest {

    private SimulatedBand band;
    private BackendServer server;
    /**
     * Collects every watch-face list that OnGetDeviceFlash delivers; the install step waits for
     * two entries.
     */
    private final List<DeviceFlashData> faces = new ArrayList<>();
    /**
     * A one-element array so that the anonymous listener can write to it; -1 means no install
     * result has arrived yet.
     */
    private final int[] installed = {-1};

    @Before
    public void setUp() throws Exception {
        band = new SimulatedBand(2, "C1:22:33:44:55:66", 77,
                "ORAYS", "maker", "A1", "1.0.1", "M1", "SN1", "0000A001").bindTo("u1");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
        LogicMine mine = LogicMgr.Get(LogicMine.class);
        // The listener is registered before the login so that no reply arrives before it is in
        // place.
        mine.AddListener(new LogicMine.Listener() {
            @Override
            public void OnGetDeviceFlash(int type, String content, ArrayList<DeviceFlashData> flashes) {
                faces.addAll(flashes);
            }

            @Override
            public void OnInstallWatchRet(String name, int resVersion, int resId, int result) {
                installed[0] = result;
            }
        }, "test");
        // The user and the current device are set directly, so the test never opens a screen;
        // devBT is the band's address without colons.
        mine.setUserId("u1");
        UserDeviceInfo info = new UserDeviceInfo(null);
        info.devType = 1;
        info.devId = 2;
        info.devBT = "C12233445566";
        mine.setCurUserDeviceInfo(info);
        mine.LoginDevice();
        // The power reply comes in the login chain, so a power of 77, the battery the band was
        // built with, shows the band is connected and logged in before any request is sent.
        waitFor(() -> mine.getHandRingUserInfo().power == 77);
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void bandRequestsAreAnswered() throws Exception {
        // Time request 2/6: the phone's time comes back as 2/1.
        band.settings.remove(1);
        // Key 1 is removed first, so the wait can only end on the phone's answer to this 2/6
        // request.
        band.send(2, 6, null);
        waitFor(() -> band.settings.containsKey(1));
        Calendar now = Calendar.getInstance();
        Map<String, Object> time = band.settings.get(1);
        // The band holds the year as an offset from 2000 and the month as 1–12; in June 2025,
        // Calendar gives YEAR 2025 and MONTH 5, so the band expects 25 and 6.
        assertEquals(now.get(Calendar.YEAR) - 2000, time.get("Year"));
        assertEquals(now.get(Calendar.MONTH) + 1, time.get("Month"));
        assertEquals(now.get(Calendar.DAY_OF_MONTH), time.get("Day"));

        // Find phone 7/4 rings until 7/5.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        band.send(7, 4, null);
        // The ringing notification uses id 10000; it shows after 7/4 and is gone after 7/5.
        waitFor(() -> shadowOf(notifications).getNotification(10000) != null);
        band.send(7, 5, null);
        waitFor(() -> shadowOf(notifications).getNotification(10000) == null);

        // Watch face: the list from the server, install of its second entry, the band's 12/8.
        LogicMgr.Get(LogicMine.class).sendGetDeviceFlash("0000A001", null, null, 1);
        waitFor(() -> faces.size() == 2);
        DeviceFlashData face = faces.get(1);
        // The callback stores the face as the current install only when ret is 0; the server later
        // reports that face as installed.
        BTFlash.GetInstance().SendInstallRes(face.name, face.resVersion, face.resId, ret -> {
            if (ret == 0) LogicMgr.Get(LogicMine.class).setCurInstallWatch(face);
        });
        waitFor(() -> installed[0] != -1);
        // The result comes from OnInstallWatchRet, and the band now holds the second entry's
        // resId.
        assertEquals(2, installed[0]);
        assertEquals(2, band.watchFace.get("resId"));
        // The device record sits in the reply as a string inside JSON, so its quotes arrive
        // escaped; resId is stored as the text "2".
        waitFor(() -> post("device/getUserDevice", "userId=u1").contains("\\\"resId\\\":\\\"2\\\""));
    }

    /** A form request to the stand-in, as any client could send it; returns the reply's text. */
    private String post(String method, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.origin() + "/device/api/ixtetec/tdk/" + method).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Each round runs the main looper's queued tasks, because the SDK delivers its callbacks
     * there, then checks the condition; 1000 rounds of 10 ms give about ten seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Reached only when the condition never held within the rounds.
        throw new AssertionError("timed out");
    }
}

