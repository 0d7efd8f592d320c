/*
 * The device home as a host opens it: TdoDeviceApi.connect for a bound hand ring starts
 * TDHandRingStateActivity with FragmentState, which logs in to the simulated band
 * (stubs-robolectric) and syncs; the uploads go to the backend stand-in and are checked there.
 * One session: the login's sync finds no records, a pull on the home screen syncs a day of steps
 * into the step panel and FragmentStepMain and a still hour into the sleep panel, and the records
 * panel opens the day's curve and a free-sport session's heart-rate zones; the heart-rate
 * screen's live test shows and uploads the band's value, a second pull adds to the day, and a
 * slow third pull syncs too.
 * After Bluetooth goes off and on twice one 9-second open-sync chain runs, and the back key
 * leaves as the back arrow does.
 */
package com.ixtetec.device.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.framework.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentStateTest {

    private SimulatedBand band;
    private BackendServer server;
    private TDHandRingStateActivity activity;
    private int syncEnds;

    @Before
    public void setUp() throws Exception {
        // Catalogue model 2 (ORAYS hand ring), bound to user "u1"; built before the SDK's init.
        band = new SimulatedBand(2, "C1:22:33:44:55:66", 77,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", "0000A001").bindTo("u1");
        band.heartRate = 72;
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
        LogicMgr.Get(LogicState.class).AddListener(new LogicState.Listener() {
            @Override
            public void EndSyncData() {
                syncEnds++;
            }
        }, "test");
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void homeSyncsStepsIntoPanelsAndHeartRateTestUploads() throws Exception {
        UserDevice userDevice = new UserDevice();
        userDevice.devId = 2;
        userDevice.devBT = "C12233445566";
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = 2;
        deviceInfo.typeId = 1;
        TdoDeviceApi.getInstance().connect(userDevice, deviceInfo, "u1");
        activity = Robolectric.buildActivity(TDHandRingStateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        // The login's sync finds no records: it ends, and nothing reaches the server.
        waitFor(() -> syncEnds == 1);
        assertTrue(LogicMgr.Get(LogicMine.class).GetIsBTLogin());
        assertFalse(LogicMgr.Get(LogicState.class).IsSyncSportData());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.state_title_sync).getVisibility());
        assertEquals("[]", call("getAllData", "devBT=C12233445566&start=0&limit=50"));

        // Two slots of today's steps (the band counts calories), fetched by pulling the home screen
        // down, after yesterday's record whose last slots run into today: 1535 steps, 64 kcal.
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        band.record(2, map("Date", map("Year", yesterday.getYear() - 2000, "Month", yesterday.getMonthValue(), "Day", yesterday.getDayOfMonth()),
                "Datas", new ArrayList<>(Arrays.asList(
                        map("Offset", 96, "Step", 20, "ActiveTime", 1, "Calory", 1000, "Distance", 30),
                        map("Offset", 97, "Step", 15, "ActiveTime", 1, "Calory", 1000, "Distance", 20)))));
        Map<String, Object> date = map("Year", today.getYear() - 2000, "Month", today.getMonthValue(), "Day", today.getDayOfMonth());
        band.record(2, map("Date", date, "Datas", new ArrayList<>(Arrays.asList(
                        map("Offset", 32, "Step", 1200, "ActiveTime", 10, "Calory", 50000, "Distance", 1800),
                        map("Offset", 33, "Step", 300, "ActiveTime", 3, "Calory", 12000, "Distance", 400)))));
        // Two temperatures from 08:00, and a free-sport session from 07:00 (heart rates 96, 171).
        band.record(20, map("Date", date, "StartOffset", 8 * 60, "TimeDur", 30, "Datas", new ArrayList<>(Arrays.asList(62, 66))));
        Map<String, Object> end = new HashMap<>(date);
        end.put("Reserve", true);
        band.record(16, map("Date", end, "StartOffset", 7 * 60, "Datas", new ArrayList<>(Arrays.asList(
                map("Offset", 0, "ActionTime", 24, "StepCount", 220, "Calory", 9000, "Distance", 300, "HeartRate", 96),
                map("Offset", 1, "ActionTime", 24, "StepCount", 230, "Calory", 9500, "Distance", 310, "HeartRate", 171)))));
        // And a still hour from 01:00 in quarter-hour movement records (60 still values of 15 s
        // each, two to a byte): the backend reads an hour of deep sleep from the uploaded movement.
        for (int q = 4; q < 8; q++) {
            band.record(15, map("Date", map("Year", today.getYear() - 2000, "Month", today.getMonthValue(), "Day", today.getDayOfMonth(),
                    "Hour", q / 4, "Min", q % 4 * 15, "Sec", 0), "CountA", 60, "Datas", new ArrayList<>(Collections.nCopies(30, 0))));
        }
        pull();
        waitFor(() -> syncEnds == 2 && call("getAllData", "devBT=C12233445566&start=0&limit=50").contains("\\\"stepData\\\""));
        waitFor(() -> "1535".equals(text(R.id.state_step_num)));
        // The sleep panel shows the night the sync's movement upload brought back.
        waitFor(() -> "1".equals(text(R.id.state_sleep_time_hour)) && "0".equals(text(R.id.state_sleep_time_min)));

        // The step panel opens FragmentStepMain on today with the same total.
        clickPanel(R.id.state_step_num);
        waitFor(() -> "1535".equals(text(R.id.step_statistic_stepnum)) && "64千卡".equals(text(R.id.step_stepinfo_burning)));
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM/dd")), ((TextView) shown(R.id.head_title)).getText().toString());
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The records panel spans the home's width and shows the kcal; it opens the day's records,
        // whose curve plots kcal (50 at most from 08:00), and the session's heart-rate zones.
        View record = (View) shown(R.id.state_record_burning).getParent();
        assertEquals(((View) record.getParent()).getWidth(), record.getWidth());
        waitFor(() -> "64".equals(text(R.id.state_record_burning)));
        clickPanel(R.id.state_record_burning);
        waitFor(() -> all(activity.getWindow().getDecorView()).stream().anyMatch(v -> v.isShown() && v.getId() == R.id.state_record_item_chart
                && ((LineChart) v).getData() != null && ((LineChart) v).getData().getDataSetByIndex(((LineChart) v).getData().getDataSetCount() - 1).getYMax() == 50));
        clickPanel(R.id.sport_main_data_item_begin_time);
        waitFor(() -> "2分钟".equals(text(R.id.handring_free_record_card_hr_level1)) && "2分钟".equals(text(R.id.handring_free_record_card_hr_level5)));
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The heart-rate panel opens FragmentHeartRateMain, whose test (5/13) gets the band's 72
        // (5/14), shows it and uploads it as today's heart-rate record.
        clickPanel(R.id.state_hr_num);
        waitFor(() -> "72".equals(text(R.id.heart_main_heartrate)));
        waitFor(() -> !call("getAllData", "devBT=C12233445566&start=0&limit=50").contains("\\\"heartData\\\":-1"));
        String row = call("getAllData", "devBT=C12233445566&start=0&limit=50");
        String heartBrief = row.replaceAll(".*heartData\\\\\":(\\d+).*", "$1");
        String dataId = call("getHeartRateBrief", "id=[" + heartBrief + "]").replaceAll(".*dataId\\\\\":(\\d+).*", "$1");
        assertTrue(call("getHeartRate", "dataId=" + dataId).contains("72"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        // A second pull brings 2010 more steps, two lower heart rates and two temperatures within
        // the first ones: the home shows the day's whole totals, not the new points' alone, and the
        // day's average heart rate ((72 + 65 + 70) / 3).
        band.record(2, map("Date", date, "Datas", new ArrayList<>(Arrays.asList(
                map("Offset", 40, "Step", 2010, "ActiveTime", 20, "Calory", 90000, "Distance", 1500)))));
        band.record(6, map("Date", date, "Datas", new ArrayList<>(Arrays.asList(map("Offset", 100, "HeartRate", 65), map("Offset", 101, "HeartRate", 70)))));
        band.record(20, map("Date", date, "StartOffset", 10 * 60, "TimeDur", 30, "Datas", new ArrayList<>(Arrays.asList(64, 63))));
        pull();
        waitFor(() -> syncEnds == 3);
        waitFor(() -> "3545".equals(text(R.id.state_step_num)) && "72".equals(text(R.id.state_hr_info2)) && "69".equals(text(R.id.state_hr_info1))
                && "154".equals(text(R.id.state_record_burning)));
        LogicState state = LogicMgr.Get(LogicState.class);
        long day = DateUtil.dateToTime("yyyy-MM-dd", today.toString());
        waitFor(() -> state.getTemperatureDataBrief(state.GetAllDataByDate(day).temperatureData).maxTemperature == 366
                && state.getTemperatureDataBrief(state.GetAllDataByDate(day).temperatureData).minTemperature == 362);

        // A slow pull whose finger first slips a pixel sideways syncs as well.
        pull(101, 100, 4);
        waitFor(() -> syncEnds == 4);

        // Bluetooth off and on twice: the band is logged in again each time, and one 9-second
        // chain of 5/9 {Open:1} runs, one frame per 9 s at the band.
        for (int i = 0; i < 2; i++) {
            bluetooth(false);
            waitFor(() -> !LogicMgr.Get(LogicMine.class).GetIsBTLogin());
            bluetooth(true);
            waitFor(() -> LogicMgr.Get(LogicMine.class).GetIsBTLogin());
        }
        pass(1000);
        int opens = Collections.frequency(band.requests, "5/9");
        pass(27000);
        assertEquals(opens + 3, Collections.frequency(band.requests, "5/9"));

        // The phone's back key leaves the home screen as its back arrow does: the current device
        // is cleared and the band disconnected, and no 5/9 follows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> activity.isFinishing() && !BlueToothHandring.GetInstance().DeviceIsConnect());
        assertNull(LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo());
        opens = Collections.frequency(band.requests, "5/9");
        pass(18000);
        assertEquals(opens, Collections.frequency(band.requests, "5/9"));
    }

    /** The phone's Bluetooth switched on or off, announced as the system does. */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Lets ms of the phone's time pass, then gives the band half a second to read what was sent. */
    private static void pass(int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        Thread.sleep(500);
    }

    /** Pulls the home screen down, which asks the band for its new records. */
    private void pull() {
        pull(100, 120, 20);
    }

    /** A pull pressed at (100, 100) whose moves run at x from y = firstY to 900 in steps of step. */
    private void pull(int x, int firstY, int step) {
        View scroll = activity.findViewById(R.id.state_scroll);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = firstY; y <= 900; y += step) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 900, 0));
    }

    /**
     * Taps the panel holding the given view, as a finger on the home screen does: not within the
     * 500 ms (wall clock) in which IxtetecOnMultiClickListener drops a tap after the last one.
     */
    private void clickPanel(int id) throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
        View v = shown(id);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown view with this id (several screens may hold one, hidden ones under it). */
    private View shown(int id) {
        View match = null;
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v.getId() == id && v.isShown()) match = v;
        }
        return match;
    }

    private static ArrayList<View> all(View v) {
        ArrayList<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private String text(int id) {
        View v = shown(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** A call to the backend stand-in; returns its bizContent (JSON text, escaped). */
    private String call(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/api/ixtetec/tdk/state/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return body.substring(body.indexOf("\"bizContent\":\"") + 14, body.length() - 2);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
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
