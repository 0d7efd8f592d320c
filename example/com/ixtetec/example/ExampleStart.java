/*
 * Starts the example host under Robolectric, the Android host here, with the stand-ins: the
 * backend stand-in (stubs/server) on 127.0.0.1, the SDK's origin pointing at it, and the simulated
 * band (stubs-robolectric) playing the chosen catalogue model. The host calls init, then bind or
 * connect; the SDK's screens are started as the phone would start them, and the main looper runs
 * while a user would wait. Each screen that comes up (activity and top fragment) is printed and
 * drawn into a PNG under target/example/<action>-<model>/; the toasts are printed too. Run by the `example` profile
 * (README): -Dmodel=1..6, -Daction=bind|connect, -Duser=<user code>, -Dwait=<seconds>.
 */
package com.ixtetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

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

    @Test
    public void start() throws Exception {
        int model = Integer.getInteger("model", 2);
        String action = System.getProperty("action", "bind");
        String user = System.getProperty("user", "u1");
        long wait = Long.getLong("wait", 15) * 1000;
        System.out.println("example: model " + model + ", " + action + ", user " + user);

        // The band near the phone: free for a bind, bound to the user for a connect.
        SimulatedBand band = new SimulatedBand(model, MAC, 77,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", SW_ID);
        if ("connect".equals(action)) {
            band.bindTo(user);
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
        out = new File("target/example/" + action + "-" + model);
        out.mkdirs();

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

            String shown = "";
            long changed = 0, shot = -1;
            for (long t = 0; t < wait; t += 20) {
                startActivities(app);
                printToasts();
                String screen = screen();
                if (!screen.equals(shown)) {
                    System.out.println("[" + t + " ms] screen: " + screen);
                    shown = screen;
                    changed = t;
                }
                // A screen is drawn once it has stood for a second, and the last one again when
                // the wait ends.
                if (shot < changed && t - changed >= 1000 || t + 20 >= wait) {
                    shoot(screen);
                    shot = t;
                }
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            if (stack.size() == 1) {
                System.out.println("no SDK screen opened");
            }
        } finally {
            band.stop();
            server.stop();
        }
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
        return name;
    }

    // Draws the SDK's screen on top into its PNG (the host shows nothing of its own).
    private void shoot(String screen) throws Exception {
        View decor = stack.get(stack.size() - 1).get().getWindow().getDecorView();
        if (stack.size() == 1 || decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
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
