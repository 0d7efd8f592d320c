/*
 * The firmware update of a hand ring as the host app reaches it: TdoDeviceApi.init and connect
 * open TDHandRingStateActivity on the device home, which logs in to the simulated band; the
 * backend stand-in offers a newer version for the band's swId, and the activity's update dialog
 * asks. Confirmed, the progress dialog follows the sync, the band's restart into its DFU
 * bootloader, the search, the Intel-HEX download and the DFU transfer to its end, and the server
 * hears deviceUpdateFinish. Offered again to the band short of power, the update ends in the
 * low-power message.
 */
package com.ixtetec.device.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.R;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private SimulatedBand band;
    private BackendServer server;
    /** Every text the progress dialog showed, in order. */
    private final Set<String> shown = new LinkedHashSet<>();

    @Before
    public void setUp() throws Exception {
        band = new SimulatedBand(2, "C1:22:33:44:55:66", 80,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", "0000A001").bindTo("u1");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
        UserDevice userDevice = new UserDevice();
        userDevice.devId = 2;
        userDevice.devBT = "C12233445566";
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = 2;
        deviceInfo.typeId = 1;
        TdoDeviceApi.getInstance().connect(userDevice, deviceInfo, "u1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(TDHandRingStateActivity.class, started).setup();
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void offeredUpdateRunsThroughTheDialogsToDeviceUpdateFinish() throws Exception {
        // The version check goes out 2 s after the login's power reply; the dialog offers 1.0.1.
        waitFor(() -> text(R.id.dialog_confirm_title) != null);
        assertEquals("运动手环有新固件", text(R.id.dialog_confirm_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("正在同步数据…", text(R.id.dialog_tips_content));

        waitFor(() -> "升级完成".equals(text(R.id.dialog_tips_content)));
        assertEquals("运动手环固件升级", text(R.id.dialog_tips_title));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("正在下载固件…", "运动手环升级中 100%")));
        // The image is the HEX file's 64 data bytes, padded with 0xFF to 1024.
        byte[] image = new byte[1024];
        Arrays.fill(image, (byte) 0xFF);
        for (int i = 0; i < 64; i++) image[i] = (byte) i;
        assertArrayEquals(image, band.firmware);
        waitFor(() -> post("sys/getDeviceVersion", "name=0000A001").contains("\\\"downloadNum\\\":1"));

        // Closed; the band, still reporting 1.0.0, is offered the update again at its next check.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_confirm).performClick();
        band.battery = 15;
        LogicMgr.Get(LogicMine.class).SetIsUpdateHandRing(false);
        LogicMgr.Get(LogicMine.class).LoginDevice();
        waitFor(() -> text(R.id.dialog_confirm_title) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "设备电量过低，请充电后再升级".equals(text(R.id.dialog_tips_content)));
    }

    /** The text of a view of the dialog on screen, or null. */
    private String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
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
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String content = text(R.id.dialog_tips_content);
            if (content != null) shown.add(content);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out; the progress dialog showed " + shown);
    }
}
