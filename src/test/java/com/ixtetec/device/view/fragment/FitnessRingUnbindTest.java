/*
 * A bound fitness ring (catalogue model 5, type 3) as a host without a bind listener reaches it:
 * connect opens FragmentBraceletSetting directly, the ring logs in over the simulated band, and
 * unbinding goes to the backend stand-in's unbindDevice first, then unbinds the band, then closes
 * the screen.
 */
package com.ixtetec.device.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FitnessRingUnbindTest {
    private static final String DEV_BT = "C12233445577";

    private SimulatedBand band;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        band = new SimulatedBand(5, "C1:22:33:44:55:77", 60,
                "HR", "maker", "F1", "1.0.0", "M1", "SN5", "0000B005").bindTo("u1");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        post("device/updateBindDevice", "{\"userId\":\"u1\",\"devId\":5,\"devType\":3,\"devBT\":\"" + DEV_BT + "\"}");
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void connectOpensSettingsAndUnbindGoesToServerThenBand() throws Exception {
        UserDevice dev = new UserDevice();
        dev.devId = 5;
        dev.devBT = DEV_BT;
        DeviceInfo type = new DeviceInfo();
        type.id = 5;
        type.typeId = 3;
        TdoDeviceApi.getInstance().connect(dev, type, "u1");
        TDHandRingStateActivity activity = Robolectric.buildActivity(TDHandRingStateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.actmain_fragments);
        assertTrue(shown instanceof FragmentBraceletSetting);
        waitFor(() -> LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin());
        // Each field of the device-info chain re-sends the bind record; the swId is the last one.
        waitFor(() -> post("device/getUserDevice", "{\"userId\":\"u1\"}").getString("bizContent").contains("0000B005"));

        // Unbind without a listener: the server drops the device, then the band is unbound.
        Thread.sleep(510);
        idle(520);
        shown.getView().findViewById(R.id.bracelet_setting_unbind).performClick();
        // The dialog's buttons, like the screen's, take a tap only 500 ms (wall clock) after the last.
        Thread.sleep(510);
        idle(520);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> band.owner == null && activity.isFinishing());
        JSONObject reply = post("device/getUserDevice", "{\"userId\":\"u1\"}");
        assertEquals(0, new JSONObject(reply.getString("bizContent")).getJSONArray("devices").length());
    }

    private JSONObject post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/api/ixtetec/tdk/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void idle(int ms) {
        for (int i = 0; i < ms / 20; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
