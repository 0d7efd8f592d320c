/*
 * A bound hand ring session as the SDK runs it against the simulated band (stubs-robolectric) and
 * the backend stand-in: the login request makes BlueToothHandring scan, find the band by its tags,
 * connect and log in with the MD5 of the user id; the login chain asks for the device info and the
 * power, which gives the band's battery, and the band's modules, after which the band and the server
 * hold the same module list; then a sync request brings the band's step records into LogicState's
 * timeline. The SDK is initialised once per process, so this is one session.
 */
package com.ixtetec.device.logic;

import static org.junit.Assert.assertEquals;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.bluetooth.handring.BTSport;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HandRingSessionTest {

    private SimulatedBand band;
    private BackendServer server;

    private final int[] power = {-1};

    @Before
    public void setUp() throws Exception {
        // Catalogue model 3 (ORAYS watch, a hand ring), bound to user "u1".
        band = new SimulatedBand(3, "C1:22:33:44:55:66", 77,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", "0000A001").bindTo("u1");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");

        // The host's init, then connect's choice of the bound band.
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
        LogicMine mine = LogicMgr.Get(LogicMine.class);
        mine.AddListener(new LogicMine.Listener() {
            @Override
            public void OnGetPower(int p) {
                power[0] = p;
            }
        }, "test");
        mine.setUserId("u1");
        UserDeviceInfo info = new UserDeviceInfo(null);
        info.devType = 1;
        info.devId = 3;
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
    public void loginGivesBatteryThenSyncBringsStepRecords() throws Exception {
        LogicMine mine = LogicMgr.Get(LogicMine.class);
        // The band's modules and the stored order: both get that order where the band and the
        // catalogue have the module, without repeats.
        for (int mod : new int[]{0, 1, 2, 3, 5, 8, 13}) band.mods[mod] = true;
        mine.SendUpdateDeviceSetting(map("handrangMods", Arrays.asList(5, 1, 13, 9, 2, 5)));
        waitFor(() -> mine.GetDeviceSettingData("C12233445566") != null);
        mine.LoginDevice();

        waitFor(() -> power[0] == 77);
        assertEquals("0000A001", mine.getHandRingUserInfo().swId);
        waitFor(() -> band.settings.containsKey(40) && Arrays.asList(5, 1, 2).equals(mine.GetDeviceSettingData("C12233445566").handrangMods));
        Map<String, Object> sorted = band.settings.get(40);
        assertEquals(Arrays.asList(5, 1, 2), ((List<?>) sorted.get("mods")).subList(0, (int) sorted.get("modCount")));

        // One day of steps counted after the login's own sync; the pull-to-sync request fetches them.
        band.record(2, map("Date", map("Year", 25, "Month", 6, "Day", 1), "Datas", new ArrayList<>(Arrays.asList(
                map("Offset", 32, "Step", 1200, "ActiveTime", 10, "Calory", 50000, "Distance", 1800),
                map("Offset", 33, "Step", 300, "ActiveTime", 3, "Calory", 12000, "Distance", 400)))));
        BTSport.GetInstance().SendGetData(null);

        LogicState state = LogicMgr.Get(LogicState.class);
        long day = DateUtil.dateToTime("yyyy-MM-dd", "2025-06-01");
        waitFor(() -> state.GetAllDataByDate(day) != null && state.GetStepDataBrief(state.GetAllDataByDate(day).stepData) != null);
        assertEquals(1500, state.GetStepDataBrief(state.GetAllDataByDate(day).stepData).stepNum);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
