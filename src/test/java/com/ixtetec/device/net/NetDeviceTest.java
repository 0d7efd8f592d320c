/*
 * The server calls of NetDevice and NetDeviceState through BaseNet and VolleyHttp, against the
 * backend stand-in (stubs/server) on a free port, with SdkConfig's origin pointed at it.
 */
package com.ixtetec.device.net;

import android.os.Looper;

import com.ixtetec.device.constants.SdkConfig;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.ContextUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetDeviceTest {

    interface Call {
        void send(Map<String, Object> params, BaseNet.NetCallBack callBack, Map<String, Object> extras);
    }

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        ContextUtil.set(RuntimeEnvironment.getApplication());
        VolleyHttp.Init();
        SdkConfig.setDebug(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    /** Waits for the callback, which must come on the main thread with the extras unchanged. */
    private static BaseNet.BodyOut call(Call call, Map<String, Object> params) throws InterruptedException {
        final Map<String, Object> extras = new HashMap<>(Collections.singletonMap("idx", 0));
        final BaseNet.BodyOut[] out = new BaseNet.BodyOut[1];
        call.send(params, (body, ex) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            assertSame(extras, ex);
            out[0] = body;
        }, extras);
        for (int i = 0; i < 1000 && out[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return out[0];
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void boundDeviceComesBackUntilUnbound() throws Exception {
        Map<String, Object> device = map("userId", "u1", "devType", 1, "devId", 3, "devBT", "AA:BB", "devName", "ring", "unBind", false);
        assertEquals(0, call(NetDevice::sendUpdateBindDevice, device).code);

        JSONArray devices = new JSONObject(call(NetDevice::sendGetUserDevice, map("userId", "u1")).bizContent).getJSONArray("devices");
        assertEquals(1, devices.length());
        assertEquals("AA:BB", devices.getJSONObject(0).getString("devBT"));
        assertEquals("ring", devices.getJSONObject(0).getString("devName"));
        assertEquals(3, devices.getJSONObject(0).getInt("devId"));
        assertEquals(0, new JSONObject(call(NetDevice::sendGetUserDevice, map("userId", "u2")).bizContent).getJSONArray("devices").length());

        assertEquals(0, call(NetDevice::sendUnBindDevice, device).code);
        assertEquals(0, new JSONObject(call(NetDevice::sendGetUserDevice, map("userId", "u1")).bizContent).getJSONArray("devices").length());
    }

    @Test
    public void updatedSettingsComeBack() throws Exception {
        Map<String, Object> settings = map("devBT", "AA:BB", "devId", 3, "devType", 1, "heartOn", 1, "handrangMods", Arrays.asList(0, 2, 5));
        BaseNet.BodyOut updated = call(NetDevice::sendUpdateDeviceSettings, map("settings", settings));
        assertEquals(0, updated.code);

        Map<String, Object> query = map("devices", Arrays.asList(map("devBT", "AA:BB"), map("devBT", "CC:DD")));
        JSONArray list = new JSONObject(call(NetDevice::sendGetDeviceSettings, query).bizContent).getJSONArray("settingsList");
        assertEquals(1, list.length());
        assertEquals(1, list.getJSONObject(0).getInt("heartOn"));
        assertEquals("[0,2,5]", list.getJSONObject(0).getString("handrangMods"));
        assertEquals(new JSONObject(updated.bizContent).getJSONObject("settings").getLong("id"), list.getJSONObject(0).getLong("id"));
    }

    @Test
    public void uploadedStepsComeBackFromAllDataAndBrief() throws Exception {
        Map<String, Object> upload = map("id", -2, "dataId", -3, "date", "2024-05-02", "stepNum", 1200, "burning", 40,
                "stepData", map("verify", 0, "datas", "{\"480\":{\"type\":1,\"begin\":480,\"end\":495,\"stepNum\":1200}}"),
                "devId", 3, "devBT", "AA:BB");
        JSONObject reply = new JSONObject(call(NetDeviceState::sendUpdateStep, upload).bizContent);
        long briefId = reply.getJSONObject("stepBrief").getLong("id");
        long dataId = reply.getJSONObject("step").getLong("dataId");
        assertNotEquals(-2, briefId);
        assertEquals(dataId, reply.getJSONObject("stepBrief").getLong("dataId"));

        JSONArray days = new JSONArray(call(NetDeviceState::sendGetAllData, map("start", 0, "limit", 50, "devId", 3, "devBT", "AA:BB")).bizContent);
        assertEquals(1, days.length());
        assertEquals(briefId, days.getJSONObject(0).getLong("stepData"));
        assertEquals(-1, days.getJSONObject(0).getLong("sleepData"));
        assertEquals(LocalDate.of(2024, 5, 2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), days.getJSONObject(0).getLong("dataDate"));

        JSONArray briefs = new JSONArray(call(NetDeviceState::sendGetStepBrief, map("id", Arrays.asList(briefId), "devId", 3)).bizContent);
        assertEquals(1200, briefs.getJSONObject(0).getInt("stepNum"));
        assertEquals("2024-05-02", briefs.getJSONObject(0).getString("date"));
        JSONObject step = new JSONObject(call(NetDeviceState::sendGetStep, map("dataId", dataId)).bizContent);
        assertTrue(new JSONObject(step.getString("datas")).has("480"));
    }

    @Test
    public void failuresReachTheCallbackAsNonZeroCodes() throws Exception {
        BaseNet.BodyOut missing = call(NetDeviceState::sendGetStep, map("dataId", 99));
        assertNotEquals(0, missing.code);
        assertEquals("{}", missing.bizContent);

        server.stop();
        BaseNet.BodyOut down = call(NetDevice::sendGetUserDevice, map("userId", "u1"));
        assertNotEquals(0, down.code);
        assertEquals("{}", down.bizContent);
    }
}
