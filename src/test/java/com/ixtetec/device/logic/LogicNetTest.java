/*
 * The server jobs of LogicMine and LogicState, started in TdoDeviceApi.init's order, against
 * the backend stand-in (stubs/server) on a free port with SdkConfig's origin pointed at it. What
 * is read back comes from the server: the local copies are dropped first by switching the user or
 * the current device, as the SDK does.
 */
package com.ixtetec.device.logic;

import android.os.Looper;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.fitnessring.BTFRMgr;
import com.ixtetec.bluetooth.handring.BTMgr;
import com.ixtetec.bluetooth.runspirit.BTRSMgr;
import com.ixtetec.device.constants.SdkConfig;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.StepData;
import com.ixtetec.device.logic.data.StepDataBrief;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.CollectionUtil;
import com.ixtetec.framework.utils.ContextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogicNetTest {

    private BackendServer server;
    private LogicMine mine;
    private LogicState state;
    /** Replies the listeners saw, by event name. */
    private final Map<String, Object> seen = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        // TdoDeviceApi.init's sequence (TdoDeviceApi itself opens screens); the Bluetooth layer
        // gets this test's application as BlueToothDeviceTest gives it, without the receiver
        ContextUtil.set(RuntimeEnvironment.getApplication());
        SdkConfig.setDebug(true);
        // BlueToothBase's mContext is static, so the field is set on a null target; the Bluetooth
        // layer gets the application without registering the receiver.
        Field btContext = BlueToothBase.class.getDeclaredField("mContext");
        btContext.setAccessible(true);
        btContext.set(null, RuntimeEnvironment.getApplication());
        // The calls keep init's order; BaseNet reads SdkConfig.ORIGIN_URL, which now points at
        // this test's server.
        BTMgr.Init();
        BTRSMgr.Init();
        BTFRMgr.Init();
        VolleyHttp.Init();
        BaseNet.init("key", "javaKey", SdkConfig.ORIGIN_URL, null);
        // LogicMgr.Init comes last, after the Bluetooth managers and the network layer are in
        // place.
        LogicMgr.Init();
        mine = LogicMgr.Get(LogicMine.class);
        state = LogicMgr.Get(LogicState.class);
        // The singletons keep their state between tests, so the current device and the user are
        // cleared before each test starts.
        mine.setCurUserDeviceInfo(null);   // the logic singletons outlive a test
        mine.setUserId("");
        mine.AddListener(new LogicMine.Listener() {
            @Override
            public void OnDeviceBindChange(int type, String content) {
                // Shows that the bind result reaches the listener on the main looper; it runs when
                // await idles that looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                seen.put("bind", type + " " + content);
            }
            @Override
            public void UpdateHandRingSetting(int type, String content) {
                seen.put("settings", type);
            }
        }, "test");
        state.AddListener(new LogicState.Listener() {
            @Override
            public void GetAllDataRet(boolean success, int pageIdx, Map<Long, AllData> infoMaps) {
                seen.put("allData", success);
            }
            @Override
            public void GetStepBriefRet(int code, String msg, Map<Long, Boolean> ids) {
                seen.put("stepBrief", code);
            }
            @Override
            public void UpdateStepRet(int code, String msg, long dataId) {
                // A failed upload stores null here, and unboxing the reply into a long in the test
                // then throws.
                seen.put("updateStep", code == 0 ? dataId : null);
            }
        }, "test");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    /**
     * The condition is checked before each idle; after 1000 rounds a final assertTrue turns a
     * timeout into a plain test failure.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private Object reply(String event) throws Exception {
        await(() -> seen.containsKey(event));
        // The reply is removed as it is read, so a later wait on the same event needs a fresh
        // reply.
        return seen.remove(event);
    }

    private static UserDeviceInfo device(String devBT) {
        UserDeviceInfo info = new UserDeviceInfo(null);
        info.devType = 1;
        info.devId = 3;
        info.devBT = devBT;
        // The name is set so the test can tell that the record read back from the server is this
        // one.
        info.devName = "ring";
        return info;
    }

    @Test
    public void boundDeviceAndItsSettingsComeBackForTheUser() throws Exception {
        mine.setUserId("u1");
        UserDeviceInfo bound = device("AA:BB");
        mine.addUserDeviceInfo(bound);
        // "bind" records the type and the content: 0 with "ok" for a successful bind.
        assertEquals("0 ok", reply("bind"));
        mine.setCurUserDeviceInfo(bound);
        Map<String, Object> change = new HashMap<>();
        change.put("heartOn", 1);
        change.put("handrangMods", Arrays.asList(0, 2, 5));
        // heartOn goes up as 1 and comes back as the boolean true; the module list goes up as 0,
        // 2, 5.
        mine.SendUpdateDeviceSetting(change);
        assertEquals(0, reply("settings"));

        // Switching to u2 and back empties the local lists, so the data awaited next is fetched
        // again from the server.
        mine.setUserId("u2");   // another user: the lists are emptied and u2 has no devices
        mine.setUserId("u1");
        await(() -> mine.GetDeviceSettingData("AA:BB") != null && mine.GetUserDeviceInfoData().size() == 1);
        UserDeviceInfo back = mine.GetUserDeviceInfoData().get(0);
        assertEquals("ring", back.devName);
        assertEquals(3, back.devId);
        DeviceSettingData settings = mine.GetDeviceSettingData("AA:BB");
        assertTrue(settings.heartOn);
        assertEquals(Arrays.asList(0, 2, 5), settings.handrangMods);

        // A fresh LogicMine that only calls OnLoadState reads what was saved to storage, not
        // anything held in memory.
        LogicMine restarted = new LogicMine();   // a restarted process loads what was saved
        restarted.OnLoadState();
        assertTrue(restarted.GetDeviceSettingData("AA:BB").heartOn);
    }

    @Test
    public void uploadedStepsComeBackFromAllDataAndBrief() throws Exception {
        UserDeviceInfo cur = device("AA:BB");
        mine.setCurUserDeviceInfo(cur);
        StepData data = new StepData();
        data.addHandRingData(1, 480, 495, 40, 1200, 900, 0, 15);
        StepDataBrief brief = new StepDataBrief();
        brief.id = -2;
        brief.dataId = -3;
        brief.date = "2024-05-02";
        brief.stepNum = 1200;
        // The map passes the brief's local id -2 along with the request; the id the server assigns
        // comes back through UpdateStepRet.
        state.SendUpdateStep(data, brief, brief.date, CollectionUtil.map("briefId", (Object) (-2L)));
        long briefId = (Long) reply("updateStep");

        // Clearing the device and setting it again drops LogicState's data, so the reads below
        // must go to the server.
        mine.setCurUserDeviceInfo(null);   // switching devices drops the local state data
        mine.setCurUserDeviceInfo(cur);
        seen.clear();
        // The first read returns null and starts a fetch, whose success reaches GetAllDataRet.
        assertNull(state.GetLastDayAllData());
        assertEquals(true, reply("allData"));
        AllData day = state.GetLastDayAllData();
        assertEquals(briefId, day.stepData);
        // No sleep was uploaded, so sleepData stays -1, while the day itself gets an id.
        assertEquals(-1, day.sleepData);
        assertNotEquals(-1, day.id);
        // The day's date is local midnight in milliseconds: May 2, 2024 at 00:00 in the system
        // zone, in epoch seconds times 1000.
        assertEquals(LocalDate.of(2024, 5, 2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000, day.date);

        // A brief that is not held yet returns null and is fetched; code 0 means it arrived.
        assertNull(state.GetStepDataBrief(briefId));
        assertEquals(0, reply("stepBrief"));
        assertEquals(1200, state.GetStepDataBrief(briefId).stepNum);
        assertEquals("2024-05-02", state.GetStepDataBrief(briefId).date);
    }

    @Test
    public void aDayBetweenHeldDaysJoinsTheirPage() throws Exception {
        UserDeviceInfo cur = device("AA:BB");
        mine.setCurUserDeviceInfo(cur);
        // Two days are uploaded, the later one first; each upload waits for its reply before the
        // next starts.
        for (String date : new String[]{"2024-05-10", "2024-05-05"}) {
            StepData data = new StepData();
            data.addHandRingData(1, 480, 495, 40, 1200, 900, 0, 15);
            StepDataBrief brief = new StepDataBrief();
            brief.id = -2;
            brief.dataId = -3;
            brief.date = date;
            state.SendUpdateStep(data, brief, date, CollectionUtil.map("briefId", (Object) (-2L)));
            reply("updateStep");
        }
        mine.setCurUserDeviceInfo(null);
        mine.setCurUserDeviceInfo(cur);
        seen.clear();
        state.GetLastDayAllData();
        // One fetch of page 0 brings both days into the same page.
        assertEquals(true, reply("allData"));   // page 0 holds May 10 and May 5
        long may5 = LocalDate.of(2024, 5, 5).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        AllData held = state.GetAllDataByDate(may5);

        // A sync brings the first record of May 7, a day between the two.
        AllData may7 = new AllData();
        may7.date = LocalDate.of(2024, 5, 7).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        // May 7 falls between the two held days; UpdateAllData puts it into the page, and the May
        // 5 entry stays the same object.
        state.UpdateAllData(may7);
        assertSame(may7, state.GetAllDataByDate(may7.date));
        assertSame(held, state.GetAllDataByDate(may5));
    }

    @Test
    public void failuresReachTheListeners() throws Exception {
        mine.setUserId("u1");
        mine.sendUnBindDevice(device("CC:DD"));
        // Unbinding a device the user never bound reports type 1 with the server's message.
        assertEquals("1 device not bound", reply("bind"));

        mine.setCurUserDeviceInfo(device("AA:BB"));
        // With the server stopped, the request fails and GetAllDataRet reports false.
        server.stop();
        state.SendGetAllData(0, 50, CollectionUtil.map("idx", (Object) 0));
        assertFalse((Boolean) reply("allData"));
    }
}
