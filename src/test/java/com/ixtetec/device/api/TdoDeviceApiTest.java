/*
 * The host app's part, as the example host (example/) does it, against the backend stand-in: init
 * runs once (a second call only replaces the listener); bind opens TDHandRingStateActivity on the
 * bind wizard with the model's description, and an id outside the catalogue only shows a toast;
 * connect opens the settings screen for a type 3 model and the device home for the others.
 */
package com.ixtetec.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.device.constants.SdkConfig;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.view.fragment.FragmentBlueToothSearch;
import com.ixtetec.device.view.fragment.FragmentBraceletSetting;
import com.ixtetec.device.view.fragment.FragmentState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TdoDeviceApiTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // BackendServer is started on port 0, so it takes a free port, and origin() gives the
        // address it actually got.
        server = BackendServer.start(0, new File("stubs/server/data"));
        // The property has to be set before the first init in the process, because that call fixes
        // SdkConfig.ORIGIN_URL and the later init below leaves it unchanged.
        System.setProperty("ixtetec.origin", server.origin() + "/device");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that no later test reads the origin of a server that is now stopped.
        System.clearProperty("ixtetec.origin");
    }

    /**
     * Acknowledges every bind by calling onBindCallback(true) at once and ignores unbinds, so a
     * bind started by the test never waits on the host.
     */
    static class Listener implements BindDeviceListener {
        @Override
        public void onBindDevice(UserDevice userDevice) {
            TdoDeviceApi.getInstance().onBindCallback(true);
        }

        @Override
        public void onUnbindDevice(UserDevice userDevice) {
        }
    }

    @Test
    public void initOnceThenBindAndConnectOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        TdoDeviceApi api = TdoDeviceApi.getInstance();
        // The first init in the process sets the origin from the property; the second call changes
        // the keys, the debug flag and the property, yet the asserts show that only the bind
        // listener is replaced.
        api.init(app, "key", "javaKey", true, new Listener());
        String origin = SdkConfig.ORIGIN_URL;
        Listener second = new Listener();
        System.setProperty("ixtetec.origin", "http://127.0.0.1:1/other");
        api.init(app, "key2", "javaKey2", false, second);
        assertEquals(origin, SdkConfig.ORIGIN_URL);
        assertSame(second, LogicMgr.Get(LogicMine.class).getBindListener());

        api.bind(deviceInfo(2, 1), "u1");
        // getNextStartedActivity removes the intent from the queue, and the activity has to be
        // built from it for the fragment to appear in the container.
        Intent intent = shadowOf(app).getNextStartedActivity();
        TDHandRingStateActivity activity = Robolectric.buildActivity(TDHandRingStateActivity.class, intent).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.actmain_fragments);
        assertTrue(shown instanceof FragmentBlueToothSearch);
        // assertSame shows that the wizard receives the same DeviceInfo object that LogicMine
        // holds for catalogue id 2.
        assertSame(LogicMgr.Get(LogicMine.class).GetDeviceInfoData(2), shown.getArguments().getSerializable("DeviceData"));

        api.bind(deviceInfo(99, 1), "u1");
        // The earlier intent was already taken, so null here means that bind started nothing for
        // id 99; the toast is the only effect.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("未识别设备类型", ShadowToast.getTextOfLatestToast());

        // For typeId 3 only the intent is checked: it names FragmentBraceletSetting and carries
        // LogicMine's entry for id 5.
        api.connect(userDevice(5), deviceInfo(5, 3), "u1");
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentBraceletSetting.class.getName(), intent.getStringExtra("fragmentName"));
        assertSame(LogicMgr.Get(LogicMine.class).GetDeviceInfoData(5), intent.getSerializableExtra("DeviceData"));
        // typeId 1 leads to the device home, FragmentState.
        api.connect(userDevice(2), deviceInfo(2, 1), "u1");
        assertEquals(FragmentState.class.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("fragmentName"));
    }

    /**
     * Fills only the id and the type, the two DeviceInfo fields these tests set.
     */
    private static DeviceInfo deviceInfo(int id, int typeId) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.id = id;
        deviceInfo.typeId = typeId;
        return deviceInfo;
    }

    private static UserDevice userDevice(int devId) {
        UserDevice userDevice = new UserDevice();
        userDevice.devId = devId;
        // The band address without colons, the same form the other tests give.
        userDevice.devBT = "C12233445566";
        return userDevice;
    }
}
