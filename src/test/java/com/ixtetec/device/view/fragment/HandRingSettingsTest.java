/*
 * The settings of a bound hand ring (catalogue model 3, a watch) as a user works them: connect
 * opens the home screen, its info button opens FragmentBraceletSetting, and each setting family is
 * changed on its screen against the simulated band and the backend stand-in. A setting the band
 * accepts is held by the band and returned by the server's getDeviceSettings; one it refuses never
 * reaches the server; the profile dialogs go to the server only. A watch face installs from its
 * list and "repair" brings a band stuck in its bootloader back. Unbinding with the host's
 * listener reports the device to it and unbinds the band.
 */
package com.ixtetec.device.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.wx.wheelview.widget.WheelView;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HandRingSettingsTest {
    private static final String DEV_BT = "C12233445566";

    private SimulatedBand band;
    private BackendServer server;
    private TDHandRingStateActivity activity;
    private UserDevice unbound;

    @Before
    public void setUp() throws Exception {
        band = new SimulatedBand(3, "C1:22:33:44:55:66", 77,
                "ORAYS", "maker", "A1", "1.0.1", "M1", "SN1", "0000A001").bindTo("u1");
        Arrays.fill(band.mods, 0, 12, true);
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        String device = "\"devId\":3,\"devType\":1,\"devBT\":\"" + DEV_BT + "\"";
        post("device/updateBindDevice", "{\"userId\":\"u1\"," + device + "}");
        post("device/updateDeviceSettings", "{\"settings\":{\"handrangMods\":[1,2,3]," + device + "}}");

        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, new BindDeviceListener() {
            @Override
            public void onBindDevice(UserDevice userDevice) {
            }

            @Override
            public void onUnbindDevice(UserDevice userDevice) {
                unbound = userDevice;
            }
        });
        UserDevice dev = new UserDevice();
        dev.devId = 3;
        dev.devBT = DEV_BT;
        DeviceInfo type = new DeviceInfo();
        type.typeId = 1;
        TdoDeviceApi.getInstance().connect(dev, type, "u1");
        activity = Robolectric.buildActivity(TDHandRingStateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        band.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void eachSettingReachesTheBandThenTheServer() throws Exception {
        waitFor(() -> LogicMgr.Get(LogicMine.class).GetIsBTLogin() && band.settings.containsKey(40));
        tap(activity.findViewById(R.id.state_btn_stepinfo));
        waitFor(() -> top() instanceof FragmentBraceletSetting && text(R.id.view_device_power_tx).equals("77%"));
        View settings = top().getView();

        // Switches: the heart-rate monitor goes on.
        toggle(settings.findViewById(R.id.bracelet_setting_heartrate_select_btn));
        waitFor(() -> server().optInt("heartOn") == 1);
        assertEquals(1, band.settings.get(8).get("open"));

        // Hand wear: refused by the band, the server never hears of it; accepted, both hold it.
        band.refused.add(34);
        tap(settings.findViewById(R.id.bracelet_setting_wear));
        tap(dialog().findViewById(R.id.dialogedithand_right));
        waitFor(() -> activity.getString(R.string.ixtetec_bracelet_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server().has("handWear"));
        assertNull(band.settings.get(34));
        band.refused.clear();
        tap(settings.findViewById(R.id.bracelet_setting_wear));
        tap(dialog().findViewById(R.id.dialogedithand_right));
        waitFor(() -> server().optInt("handWear") == 2);
        assertEquals(2, band.settings.get(34).get("hand"));

        // Profile: the height wheel goes to the server only.
        tap(settings.findViewById(R.id.bracelet_setting_height));
        idle(200);
        spin(dialog().findViewById(R.id.dialogheight_h), "180");
        tap(dialog().findViewById(R.id.confirm));
        waitFor(() -> server().optInt("height") == 180);
        assertNull(band.settings.get(16));

        // Alarms: a 7:30 alarm added on the editor's wheels.
        tap(settings.findViewById(R.id.bracelet_setting_alarm));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClock);
        addAlarm("7", "30", 1);
        List<?> alarms = (List<?>) band.settings.get(2).get("alarms");
        assertEquals(1, alarms.size());
        assertEquals(7, ((Map<?, ?>) alarms.get(0)).get("Hour"));
        assertEquals(30, ((Map<?, ?>) alarms.get(0)).get("Minute"));
        // A 12:00 alarm the band refuses is not sent again with the next one.
        band.refused.add(2);
        tap(top().getView().findViewById(R.id.bracelet_alarm_clock_add_btn));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClockSetting);
        spin(top().getView().findViewById(R.id.wheelView1), "12");
        tapText(top().getView(), activity.getString(R.string.ixtetec_save));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClock
                && activity.getString(R.string.ixtetec_bracelet_fail).equals(ShadowToast.getTextOfLatestToast()));
        band.refused.clear();
        // Nor is 07:30 moved to 08:30 when the band refuses the edit: 07:30 is deleted below.
        View alarm = find(top().getView(), "07:30");
        while (!alarm.isClickable()) alarm = (View) alarm.getParent();
        tap(alarm);
        waitFor(() -> top() instanceof FragmentBraceletAlarmClockSetting);
        spin(top().getView().findViewById(R.id.wheelView1), "8");
        refusedBy(2, () -> tapText(top().getView(), activity.getString(R.string.ixtetec_save)));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClock);
        // A new alarm's id stays clear of those still held: 22:05 added, 07:30 deleted, 12:30
        // added and deleted leave 22:05 on the band and the server.
        addAlarm("22", "5", 2);
        deleteAlarm("07:30", 1);
        addAlarm("12", "30", 2);
        deleteAlarm("12:30", 1);
        alarms = (List<?>) band.settings.get(2).get("alarms");
        assertEquals(1, alarms.size());
        assertEquals(22, ((Map<?, ?>) alarms.get(0)).get("Hour"));
        back(FragmentBraceletSetting.class);

        // Sit-long reminder: off until set, switched on.
        tap(settings.findViewById(R.id.bracelet_setting_sitlong));
        waitFor(() -> top() instanceof FragmentBraceletSitLong);
        toggle(top().getView().findViewById(R.id.bracelet_sit_long_open_btn));
        waitFor(() -> server().optJSONObject("walkRemind") != null);
        assertEquals(1, server().getJSONObject("walkRemind").getInt("open"));
        assertEquals(1, band.settings.get(33).get("open"));
        // Start 9, then end 18: each edit keeps the one before it.
        sitLongHour(R.id.bracelet_sit_long_start_time, "9", "begintime");
        sitLongHour(R.id.bracelet_sit_long_end_time, "18", "endtime");
        assertEquals(9, server().getJSONObject("walkRemind").getInt("begintime"));
        assertEquals(9, band.settings.get(33).get("begintime"));
        assertEquals(1, band.settings.get(33).get("open"));
        // Start 10 refused by the band: the stored record keeps 9.
        tap(top().getView().findViewById(R.id.bracelet_sit_long_start_time));
        idle(200);
        spin(dialog().findViewById(R.id.wheelView_hour), "10");
        refusedBy(33, () -> tap(dialog().findViewById(R.id.confirm)));
        assertEquals(9, LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind.begin);
        back(FragmentBraceletSetting.class);

        // Find device: the lost-link level, then the band rings.
        tap(settings.findViewById(R.id.bracelet_setting_finddev));
        waitFor(() -> top() instanceof FragmentBraceletFindDev);
        tap(top().getView().findViewById(R.id.bracelet_proloss_item));
        tap(dialog().findViewById(R.id.dialogeditproless_2));
        waitFor(() -> server().has("preloss"));
        assertEquals(2, server().getInt("preloss"));
        assertEquals(2, band.settings.get(32).get("level"));
        waitFor(() -> text(R.id.ixtetec_bracelet_setting_proloss_tips).equals(activity.getString(R.string.ixtetec_height_remind)));
        toggle(top().getView().findViewById(R.id.bracelet_find_bracelet_item_btn));
        waitFor(() -> band.ringing);
        back(FragmentBraceletSetting.class);

        // Sport: a 5 km outdoor target, then the daily step target.
        tap(settings.findViewById(R.id.btn_sport_setting));
        waitFor(() -> top() instanceof SportSettingFragment);
        assertTrue(find(top().getView(), activity.getString(R.string.sport_setting_outdoor_target)).getWidth() > 0);
        tap(top().getView().findViewById(R.id.btn_target));
        tapText(dialog(), "距离目标");
        waitFor(() -> top() instanceof SportSettingDistanceFragment);
        tapText(top().getView(), "5公里");
        // The chosen preset is marked.
        assertNotEquals(color((View) find(top().getView(), "3公里").getParent()), color((View) find(top().getView(), "5公里").getParent()));
        // Refused by the band, the target is not stored; confirmed again, it is.
        refusedBy(38, () -> tapText(top().getView(), "确定"));
        assertNotEquals(5000, LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().sportSettingData.outdoorTargetDistance);
        tapText(top().getView(), "确定");
        waitFor(() -> server().optJSONObject("sportSettingData") != null);
        assertEquals(5000, server().getJSONObject("sportSettingData").getInt("outdoorTargetDistance"));
        assertEquals(5000, band.settings.get(38).get("targetNum"));
        waitFor(() -> top() instanceof SportSettingFragment);
        tap(top().getView().findViewById(R.id.btn_steps_target));
        waitFor(() -> top() instanceof FragmentTargetStep);
        idle(400);
        ((WheelView<?>) top().getView().findViewById(R.id.targetstep_step)).setSelection(3);   // 2000, 3000 ... 5000
        // Refused by the band, the target is sent again when confirmed again.
        band.refused.add(5);
        int toasts = ShadowToast.shownToastCount();
        tapText(top().getView(), activity.getString(R.string.ixtetec_confirm));
        waitFor(() -> ShadowToast.shownToastCount() > toasts
                && activity.getString(R.string.ixtetec_oper_fail).equals(ShadowToast.getTextOfLatestToast()));
        band.refused.clear();
        tapText(top().getView(), activity.getString(R.string.ixtetec_confirm));
        waitFor(() -> server().optInt("stepNum") == 5000);
        assertEquals(5000, band.settings.get(5).get("target"));
        back(FragmentBraceletSetting.class);

        // Custom functions: the login took the band's modules (2/43, 2/44) and sent the
        // server's order to the band (2/40); the screen shows that order.
        assertEquals(Arrays.asList(1, 2, 3), ((List<?>) band.settings.get(40).get("mods")).subList(0, 3));
        tap(settings.findViewById(R.id.btn_custom_ring));
        waitFor(() -> top() instanceof CustomRingFunctionFragment);
        assertTrue(dump(top().getView()).contains("显示功能|步数记录|心率|消耗卡路里记录|隐藏功能|"));
        // The step record's right icon moves it to the hidden group; saved, the band and then the
        // server hold [2, 3], and the screen closes.
        tap(((View) find(top().getView(), "步数记录").getParent()).findViewById(R.id.iv_right));
        // Refused by the band first, the order is not stored.
        refusedBy(40, () -> tapText(top().getView(), activity.getString(R.string.ixtetec_save)));
        assertEquals(Integer.valueOf(1), LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().handrangMods.get(0));
        tapText(top().getView(), activity.getString(R.string.ixtetec_save));
        waitFor(() -> server().getJSONArray("handrangMods").length() == 2);
        assertEquals("[2,3]", server().getJSONArray("handrangMods").toString());
        assertEquals(Arrays.asList(2, 3, 0), ((List<?>) band.settings.get(40).get("mods")).subList(0, 3));
        waitFor(() -> top() instanceof FragmentBraceletSetting);

        // Watch faces: the list from getDeviceFlash.
        tap(settings.findViewById(R.id.ly_watch_more));
        waitFor(() -> top() instanceof FragmentWatchPlateList);
        idle(500);
        assertTrue(find(top().getView(), "Digits") != null);

        // Its "install" sends 12/7; the band fetches the face (12/1 .. 12/5) and installs it
        // (12/8): the second progress dialog follows the steps and the server records the face.
        tap(((View) find(top().getView(), "Digits").getParent()).findViewById(R.id.bt_install));
        waitFor(() -> tips() != null);
        List<String> shown = follow();
        waitFor(() -> "安装完成".equals(tips()));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("写入完成，等待手表安装…", "安装完成")));
        assertEquals(2, band.watchFace.get("resId"));
        waitFor(() -> post("device/getUserDevice", "{\"userId\":\"u1\"}").getString("bizContent").contains("\"resId\":\"2\""));
        tap(dialog().findViewById(R.id.dialog_tips_confirm));
        back(FragmentBraceletSetting.class);

        // Repair with the band stuck in its DFU bootloader: the title button goes straight to the
        // search, the server's image reaches the band, the server hears deviceUpdateFinish and the
        // band is logged in again.
        band.dfu = true;
        Thread.sleep(510);
        idle(520);
        settings.findViewById(R.id.right_btn).performClick();
        shown = follow();
        waitFor(() -> "修复完成".equals(tips()));
        assertEquals("正在搜索设备…", shown.get(0));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("正在下载固件…", "设备修复中 100%")));
        assertEquals(1024, band.firmware.length);
        assertTrue(post("sys/getDeviceVersion", "{\"name\":\"0000A001\"}").getString("bizContent").contains("\"downloadNum\":1"));
        tap(dialog().findViewById(R.id.dialog_tips_confirm));
        waitFor(() -> LogicMgr.Get(LogicMine.class).GetIsBTLogin());

        // Unbind with the host's listener: the host is told, the band unbinds, the screen closes.
        tap(settings.findViewById(R.id.bracelet_setting_unbind));
        tap(dialog().findViewById(R.id.confirm));
        waitFor(() -> band.owner == null && activity.isFinishing());
        assertEquals(DEV_BT, unbound.devBT);
        assertEquals(3, unbound.devId);
    }

    /** A step the user takes; it may throw as the taps do. */
    private interface Step {
        void take() throws Exception;
    }

    /** Takes the step while the band refuses the given key, and waits for the toast that tells so. */
    private void refusedBy(int key, Step step) throws Exception {
        band.refused.add(key);
        int toasts = ShadowToast.shownToastCount();
        step.take();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        band.refused.clear();
    }

    /** Adds an alarm on the editor's wheels; the server then holds the given number of alarms. */
    private void addAlarm(String hour, String minute, int count) throws Exception {
        tap(top().getView().findViewById(R.id.bracelet_alarm_clock_add_btn));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClockSetting);
        spin(top().getView().findViewById(R.id.wheelView1), hour);
        spin(top().getView().findViewById(R.id.wheelView2), minute);
        tapText(top().getView(), activity.getString(R.string.ixtetec_save));
        waitFor(() -> top() instanceof FragmentBraceletAlarmClock && server().optJSONArray("alarm") != null
                && server().getJSONArray("alarm").length() == count);
    }

    /** Deletes the alarm shown at this time by a long press; the server then holds count alarms. */
    private void deleteAlarm(String time, int count) throws Exception {
        waitFor(() -> find(top().getView(), time) != null);
        View row = find(top().getView(), time);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        tap(dialog().findViewById(R.id.confirm));
        waitFor(() -> server().getJSONArray("alarm").length() == count);
    }

    /** Sets a sit-long hour on its dialog's wheel; the server then holds it under key. */
    private void sitLongHour(int rowId, String hour, String key) throws Exception {
        tap(top().getView().findViewById(rowId));
        idle(200);
        spin(dialog().findViewById(R.id.wheelView_hour), hour);
        tap(dialog().findViewById(R.id.confirm));
        waitFor(() -> String.valueOf(server().getJSONObject("walkRemind").getInt(key)).equals(hour));
    }

    /** The colour a row's background shows in its current state. */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    /** Turns a wheel until the given row is in the middle. */
    private static void spin(WheelView<?> wheel, String row) {
        for (int i = 0; !row.equals(String.valueOf(wheel.getSelectionItem())); i++) wheel.setSelection(i);
    }

    private Fragment top() {
        List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isHidden() && list.get(i).getView() != null) return list.get(i);
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private void back(Class<?> to) throws Exception {
        while (!to.isInstance(top())) {
            activity.onBackPressed();
            idle(100);
        }
    }

    /** Every text the progress dialog on screen shows from now on, the current one first. */
    private static List<String> follow() {
        TextView content = dialog().findViewById(R.id.dialog_tips_content);
        List<String> shown = new ArrayList<>(Arrays.asList(content.getText().toString()));
        content.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    /** The progress dialog's text, or null. */
    private static String tips() {
        TextView v = dialog().findViewById(R.id.dialog_tips_content);
        return v == null ? null : v.getText().toString();
    }

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** A tap, after the half second the screens' double-click guard waits for. */
    private static void tap(View v) throws Exception {
        Thread.sleep(510);
        idle(520);
        v.performClick();
        idle(100);
    }

    private static void tapText(View root, String text) throws Exception {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        tap(v);
    }

    /** The texts under a view, in order, each followed by '|'. */
    private static String dump(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += dump(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on a switch, which reacts to touches. */
    private static void toggle(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
    }

    /** The device's settings as the server's getDeviceSettings returns them. */
    private JSONObject server() throws Exception {
        JSONObject reply = post("device/getDeviceSettings", "{\"devices\":[{\"devBT\":\"" + DEV_BT + "\"}]}");
        JSONArray list = new JSONObject(reply.getString("bizContent")).getJSONArray("settingsList");
        return list.length() == 0 ? new JSONObject() : list.getJSONObject(0);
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
