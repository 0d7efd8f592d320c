/*
 * The bind wizard as a host app and its user drive it, against the simulated band
 * (stubs-robolectric) and the backend stand-in: TdoDeviceApi.init and bind open
 * TDHandRingStateActivity with FragmentBlueToothSearch; the user agrees, picks the band from the
 * list and waits. The band is bound to another user, so its bind reply leads to the out-bind
 * request and the code the band shows; the repeated bind reaches the host's onBindDevice and the
 * server, the host's refusal (onBindCallback(false)) unbinds the band again, and after the retry
 * step the host's acceptance (onBindCallback(true)) closes the wizard. Then a free fitness ring
 * (model 6) binds through the wizard: its bind reply takes it to the 75 % step. The list rows show
 * the bands' names. The SDK is initialised once per process, so this is one session.
 */
package com.ixtetec.device.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtetec.bluetooth.SimulatedBand;
import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.DeviceInfo;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.net.NetDevice;
import com.ixtetec.framework.utils.StringUtil;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentBlueToothSearchTest {

    private SimulatedBand band, ring;
    private BackendServer server;
    private UserDevice bound;

    @Before
    public void setUp() throws Exception {
        // Catalogue model 2 (a hand ring), bound to another user's app.
        band = new SimulatedBand(2, "C1:22:33:44:55:66", 77,
                "ORAYS", "maker", "A1", "1.0.0", "M1", "SN1", "0000A001").bindTo("other");
        ring = new SimulatedBand(6, "C1:22:33:44:55:77", 60, "HR", "maker", "F1", "1.0.0", "M1", "SN6", "0000B006");
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, new BindDeviceListener() {
            @Override
            public void onBindDevice(UserDevice userDevice) {
                bound = userDevice;
            }

            @Override
            public void onUnbindDevice(UserDevice userDevice) {
            }
        });
    }

    @After
    public void tearDown() {
        band.stop();
        ring.stop();
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    @Test
    public void outBindThenBindReachesHostAndServerRefusalUnbindsAcceptanceCloses() throws Exception {
        // Agree, next: the scan lists the band; the user taps its row.
        Activity activity = bindAndPick(2, "ORAYS");

        // The band is bound elsewhere: the out-bind question, then the code the band shows.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ixtetec_outbind_title),
                ((TextView) question.findViewById(R.id.dialog_confirm_title)).getText().toString());
        click(question, R.id.confirm);
        waitFor(() -> band.shownCode != null && ShadowDialog.getLatestDialog().findViewById(R.id.edit_1) != null);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        int[] edits = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < 4; i++) ((EditText) codeDialog.findViewById(edits[i])).setText(String.valueOf(band.shownCode[i]));
        click(codeDialog, R.id.confirm);

        // The repeated bind makes the band this user's; the host hears of it, the server lists it.
        waitFor(() -> bound != null);
        assertEquals("C12233445566", bound.devBT);
        assertArrayEquals(StringUtil.MD5("u1").getBytes(), band.owner);
        Map<String, Object> query = new HashMap<>();
        query.put("userId", "u1");
        final String[] devices = {null};
        NetDevice.sendGetUserDevice(query, (body, extra) -> devices[0] = body.bizContent, null);
        waitFor(() -> devices[0] != null);
        assertTrue(devices[0], devices[0].contains("C12233445566"));

        // The first bind's setup: the band gets the time and the settings (user profile last).
        waitFor(() -> band.settings.containsKey(1) && band.settings.containsKey(16));

        // The host refuses: the band is unbound and the wizard offers a retry.
        TdoDeviceApi.getInstance().onBindCallback(false);
        waitFor(() -> band.owner == null);
        waitFor(() -> activity.findViewById(R.id.ll_step5).getVisibility() == View.VISIBLE);

        // Retry: the band, free now, binds at once; the host's acceptance closes the wizard.
        bound = null;
        activity.findViewById(R.id.tv_next).performClick();
        pickBand(activity, "ORAYS");
        waitFor(() -> bound != null);
        TdoDeviceApi.getInstance().onBindCallback(true);
        waitFor(activity::isFinishing);

        // A fitness ring's bind reply reaches the wizard, which then uploads the bind (75 %).
        Activity ringWizard = bindAndPick(6, "HR");
        TextView bindText = ringWizard.findViewById(R.id.tv_bind_text);
        waitFor(() -> bindText.getText().toString().equals(ringWizard.getString(R.string.ixtetec_bind_updatebind)));
    }

    /** The host's bind for a catalogue model opens the wizard; the user agrees, goes on and taps the band's row. */
    private static Activity bindAndPick(int model, String name) throws Exception {
        DeviceInfo type = new DeviceInfo();
        type.id = model;
        TdoDeviceApi.getInstance().bind(type, "u1");
        Activity activity = Robolectric.buildActivity(TDHandRingStateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.checkbox_image).performClick();
        activity.findViewById(R.id.tv_next).performClick();
        pickBand(activity, name);
        return activity;
    }

    private static void pickBand(Activity activity, String name) throws Exception {
        ViewGroup list = activity.findViewById(R.id.bluetoothsearch_devices);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.device_find_title)).getText().toString());
        Thread.sleep(600); // a row takes one click in 500 ms
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
    }

    private static void click(Dialog dialog, int id) throws Exception {
        Thread.sleep(600); // the dialogs' buttons take one click in 500 ms
        dialog.findViewById(id).performClick();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
