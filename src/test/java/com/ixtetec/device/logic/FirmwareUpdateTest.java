/*
 * The firmware update of a logged-in hand ring against the simulated band and the backend
 * stand-in, which offers a newer version for the band's swId. The offer is confirmed as the
 * activity's update dialog does: a band short of power refuses the update; charged, it syncs,
 * restarts into its DFU bootloader, BlueToothUpdate finds it, takes the Intel-HEX image from the
 * stand-in and writes it, and the server hears deviceUpdateFinish.
 */
package com.ixtetec.device.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.bluetooth.fitnessring.BTFRMgr;
import com.ixtetec.bluetooth.handring.BTMgr;
import com.ixtetec.bluetooth.runspirit.BTRSMgr;
import com.ixtetec.device.constants.SdkConfig;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.ContextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private SimulatedBand band;
    private BackendServer server;
    private final List<Integer> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        band = new SimulatedBand(2, "C1:22:33:44:55:66", 15,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", "0000A001").bindTo("u1");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        ContextUtil.set(RuntimeEnvironment.getApplication());
        SdkConfig.setDebug(true);
        BlueToothBase.SetContext(RuntimeEnvironment.getApplication());
        BTMgr.Init();
        BTRSMgr.Init();
        BTFRMgr.Init();
        VolleyHttp.Init();
        BaseNet.init("key", "javaKey", SdkConfig.ORIGIN_URL, null);
        LogicMgr.Init();
        LogicMine mine = LogicMgr.Get(LogicMine.class);
        mine.AddListener(new LogicMine.Listener() {
            @Override
            public void OnDevCanUpdate(UserDeviceInfo dev) {
                // The update dialog's confirm.
                mine.SetCurUpdateDeviceInfo(dev);
                mine.StartUpdateDev(true);
            }

            @Override
            public void UpdateStateChange(int state, int errType, int errCode, UserDeviceInfo dev) {
                if (states.isEmpty() || states.get(states.size() - 1) != state) states.add(state);
            }
        }, "test");
        mine.setUserId("u1");
        UserDeviceInfo info = new UserDeviceInfo(null);
        info.devType = 1;
        info.devId = 2;
        info.devBT = "C12233445566";
        mine.setCurUserDeviceInfo(info);
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void offeredUpdateRunsToDeviceUpdateFinish() throws Exception {
        LogicMine mine = LogicMgr.Get(LogicMine.class);
        mine.LoginDevice();
        // The version check goes out 2 s after the power reply.
        waitFor(() -> states.contains(LogicMine.UPDATE_STATE_POWER_LOW));
        assertEquals(Arrays.asList(LogicMine.UPDATE_STATE_SYNC, LogicMine.UPDATE_STATE_POWER_LOW), states);

        band.battery = 80;
        states.clear();
        mine.SetCurUpdateDeviceInfo(mine.getHandRingUserInfo());
        mine.StartUpdateDev(true);
        waitFor(() -> states.contains(LogicMine.UPDATE_STATE_FINISH) || states.contains(LogicMine.UPDATE_STATE_ERR));
        assertEquals(Arrays.asList(LogicMine.UPDATE_STATE_SYNC, LogicMine.UPDATE_STATE_SEARCH, LogicMine.UPDATE_STATE_DOWN,
                LogicMine.UPDATE_STATE_START, LogicMine.UPDATE_STATE_FINISH), states);

        // The image is the HEX file's 64 data bytes, padded with 0xFF to 1024.
        byte[] image = new byte[1024];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < 64; i++) image[i] = (byte) i;
        assertArrayEquals(image, band.firmware);
        waitFor(() -> post("sys/getDeviceVersion", "name=0000A001").contains("\\\"downloadNum\\\":1"));
    }

    /** A form request to the stand-in, as any client could send it; returns the reply's text. */
    private String post(String method, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.origin() + "/device/api/ixtetec/tdk/" + method).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Waits with the main looper's clock running, as the SDK's timers need. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
