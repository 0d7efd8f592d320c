/*
 * Starts the example host under Robolectric, the Android host here, with the stand-ins: the
 * backend stand-in (stubs/server) on 127.0.0.1, the SDK's origin pointing at it, and the simulated
 * band (stubs-robolectric) playing the chosen catalogue model. The host calls init, then bind or
 * connect; the SDK's screens are started as the phone would start them, and the main looper runs
 * while a user would wait; after a connect the user opens each data screen of the device home and
 * goes back, after a bind the user agrees and goes on to the wizard's list of the bands found.
 * Each screen that comes up (activity and top fragment, and the wizard's list) is printed and drawn
 * into a PNG under target/example/<action>-<model>/; the toasts are printed too. Run by the
 * `example` profile (README): -Dmodel=1..6, -Daction=bind|connect, -Duser=<user code>,
 * -Dwait=<seconds>.
 */
package com.ixtetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleStart {

    private static final String MAC = "C1:22:33:44:55:66";
    private static final String SW_ID = "0000A001";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private File out;
    private final Map<String, File> files = new HashMap<>();
    private int toasts;
    private String shown = "", step = "";
    private long clock, changed, shot = -1;

    // What the user taps after the wait, one path at a time: a panel of the device home by its
    // class, then a view of the screen it opens by its class or id (the records screen's
    // free-sport row shows its start time; the gait row shows walking metrics, ly_walk_step_root1..3).
    private static final String[][] TOUR = {{"UIStateStep"}, {"UIHeartRate"}, {"UISleep"}, {"UITemperature"},
            {"UIStateRecord", "sport_main_data_item_begin_time"}, {"UIStateRecord", "ly_walk_step_root1"}};

    @Test
    public void start() throws Exception {
        int model = Integer.getInteger("model", 2);
        String action = System.getProperty("action", "bind");
        String user = System.getProperty("user", "u1");
        long wait = Long.getLong("wait", 15) * 1000;
        System.out.println("example: model " + model + ", " + action + ", user " + user);

        // The band near the phone: free for a bind, bound to the user and holding today's records
        // for a connect.
        SimulatedBand band = new SimulatedBand(model, MAC, 77,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", SW_ID);
        if ("connect".equals(action)) {
            band.bindTo(user);
            records(band);
        }
        BackendServer server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        System.out.println("backend stand-in: " + server.origin());
        // The app's process is in the foreground, as it is while the user looks at it.
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // The app may use the location, and the phone's location is on, as a scan needs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        out = new File("target/example/" + action + "-" + model);
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }

        try {
            ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
            stack.add(host);
            if ("connect".equals(action)) {
                // The band's devBT, as its bind reported it: the address, and for a model that
                // reads a second address tag, that tag (the band's tag 6, its swId).
                DeviceInfoData catalogue = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(model);
                String devBT = MAC.replace(":", "") + (catalogue != null && catalogue.mac2TagId > 0 ? "-" + SW_ID : "");
                host.get().connect(model, devBT, user);
            } else {
                host.get().bind(model, user);
            }

            stand(wait);
            if ("connect".equals(action)) {
                // The user looks at each data screen in turn: a panel of the home screen, or a
                // row of the records screen, tapped; then the back key.
                for (String[] path : TOUR) {
                    int taps = 0;
                    while (taps < path.length && tap(path[taps])) {
                        taps++;
                        stand(4000);
                    }
                    for (int i = 0; i < taps; i++) {
                        stack.get(stack.size() - 1).get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        stand(1000);
                    }
                }
            } else if (tap("checkbox_image") && tap("tv_next")) {
                // The band is on and near: the user agrees and goes on to the list, drawn apart.
                step = " / list";
                stand(4000);
            }
            if (stack.size() == 1) {
                System.out.println("no SDK screen opened");
            }
        } finally {
            band.stop();
            server.stop();
        }
    }

    // Today's records on the band, streamed at the login's sync (each model takes the kinds it
    // reads): steps in 15-minute (calories counted in calories, as the band counts them) and heart
    // rate in 6-minute slots from 08:00, the night's movement in
    // 15-minute records from 00:00 to 07:00 (restless in the first hour and the last 45 minutes,
    // awake at 03:00; the backend reads sleep from it), a free-sport session in
    // 2-minute points from 07:00 (Reserve: its end), temperatures every 30 minutes from 08:00
    // (tenths of a degree over 30), and a run's gait in 2-minute points from 07:30. The live
    // heart-rate test reads 72.
    private static void records(SimulatedBand band) {
        LocalDate today = LocalDate.now();
        Map<String, Object> date = map("Year", today.getYear() - 2000, "Month", today.getMonthValue(), "Day", today.getDayOfMonth());
        Map<String, Object> end = new HashMap<>(date);
        end.put("Reserve", true);
        List<Object> steps = new ArrayList<>(), heart = new ArrayList<>(), free = new ArrayList<>(), gait = new ArrayList<>(), temps = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            steps.add(map("Offset", 32 + i, "Step", 400 + 50 * i, "ActiveTime", 5, "Calory", 20000 + 2000 * i, "Distance", 300 + 40 * i));
            heart.add(map("Offset", 80 + i, "HeartRate", 68 + 4 * i));
            free.add(map("Offset", i, "ActionTime", 24, "StepCount", 220 + 10 * i, "Calory", 9000 + 500 * i, "Distance", 300 + 10 * i, "HeartRate", 110 + 6 * i));
            gait.add(map("Offset", i, "Calory", 600, "Stride", 45 + i, "Type", i % 3, "Cadence", 80 + i,
                    "Force", 30 + i, "StepTime", 25, "StepAngle", 20 + i, "HandringAngle", 10 + i, "ActiveTime", 24, "Step", 170 + 5 * i));
            temps.add(62 + i % 5);
        }
        band.record(2, map("Date", date, "Datas", steps));
        band.record(6, map("Date", date, "Datas", heart));
        band.record(16, map("Date", end, "StartOffset", 7 * 60, "Datas", free));
        band.record(19, map("Date", end, "Time", 7 * 60 + 30, "Datas", gait));
        band.record(20, map("Date", date, "StartOffset", 8 * 60, "TimeDur", 30, "Datas", temps));
        for (int q = 0; q < 28; q++) {
            // 60 values of 15 s: a moving value fills a byte, two still ones share one.
            int moves = q == 12 ? 12 : q < 4 || q > 24 ? 6 : q % 6 == 0 ? 2 : 0;
            List<Object> bytes = new ArrayList<>();
            for (int v = 0; v < moves; v++) bytes.add(1);
            for (int v = moves; v < 60; v += 2) bytes.add(0);
            band.record(15, map("Date", map("Year", date.get("Year"), "Month", date.get("Month"), "Day", date.get("Day"),
                    "Hour", q / 4, "Min", q % 4 * 15, "Sec", 0), "CountA", 60, "CountB", 2 * bytes.size() - 60, "Datas", bytes));
        }
        band.heartRate = 72;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    // Runs the main looper for ms as a user waits, printing each screen that comes up; a screen
    // is drawn once it has stood for a second, and the last one again when the wait ends.
    private void stand(long ms) throws Exception {
        for (long end = clock + ms; clock < end; clock += 20) {
            startActivities(RuntimeEnvironment.getApplication());
            printToasts();
            String screen = screen();
            if (!screen.equals(shown)) {
                System.out.println("[" + clock + " ms] screen: " + screen);
                shown = screen;
                changed = clock;
            }
            if (shot < changed && clock - changed >= 1000 || clock + 20 >= end) {
                shoot(screen);
                shot = clock;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    // Taps the shown view of this class or id name on the top screen where it takes taps (the
    // first such view in it, else its nearest such parent); false if the screen has none.
    private boolean tap(String name) {
        Activity activity = stack.get(stack.size() - 1).get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        for (View v : views(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (v.isShown() && (v.getClass().getSimpleName().equals(name) || id != 0 && v.getId() == id)) {
                for (View child : views(v, new ArrayList<>())) {
                    if (child.hasOnClickListeners()) {
                        v = child;
                        break;
                    }
                }
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                System.out.println("tap " + name);
                return v.performClick();
            }
        }
        return false;
    }

    private static List<View> views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    // Starts what the app asked the system to start (the SDK starts its activity on the
    // application context), and drops the activities that finished.
    private void startActivities(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("start " + cls.getSimpleName() + " " + intent.getExtras());
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (Exception e) {
                System.out.println("not started: " + intent + " (" + e + ")");
            }
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                System.out.println("finished " + stack.get(i).get().getClass().getSimpleName());
                stack.remove(i).pause().stop().destroy();
            }
        }
    }

    private void printToasts() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    // The top activity and the fragment it shows.
    private String screen() {
        Activity activity = stack.get(stack.size() - 1).get();
        String name = activity.getClass().getSimpleName();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible()) {
                    name += " / " + fragment.getClass().getSimpleName();
                }
            }
        }
        return name + step;
    }

    // Draws the SDK's screen on top into its PNG (the host shows nothing of its own), laid out
    // for the time of the drawing as tall as its scrolled content, so that all of it shows.
    private void shoot(String screen) throws Exception {
        View decor = stack.get(stack.size() - 1).get().getWindow().getDecorView();
        int width = decor.getWidth(), height = decor.getHeight(), tall = height;
        if (stack.size() == 1 || width == 0) {
            return;
        }
        for (View v : views(decor, new ArrayList<>())) {
            if ((v instanceof ScrollView || v instanceof NestedScrollView) && v.isShown() && ((ViewGroup) v).getChildCount() > 0) {
                tall = Math.max(tall, height + ((ViewGroup) v).getChildAt(0).getHeight() - v.getHeight());
            }
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tall, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, tall);
        Bitmap bitmap = Bitmap.createBitmap(width, tall, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        File file = files.get(screen);
        if (file == null) {
            file = new File(out, String.format("%02d-%s.png", files.size() + 1, screen.replaceAll("\\W+", "-")));
            files.put(screen, file);
        }
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file);
    }
}
