/*
 * TDHandRingStateActivity as every screen opens it: getLaunchIntent's fragment, with its arguments,
 * is shown in the container; a launch without extras, with a blank fragment name or with a class
 * that is not a BaseFragment finishes the activity. The SDK is initialised first, as the activity
 * only ever opens after TdoDeviceApi.init, with its origin on the backend stand-in.
 */
package com.ixtetec.device.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixtetec.device.R;
import com.ixtetec.device.api.TdoDeviceApi;
import com.ixtetec.framework.base.basefragment.BaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TDHandRingStateActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0, new File("stubs/server/data"));
        System.setProperty("ixtetec.origin", server.origin() + "/device");
        TdoDeviceApi.getInstance().init(RuntimeEnvironment.getApplication(), "key", "javaKey", true, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ixtetec.origin");
    }

    public static class Shown extends BaseFragment {
    }

    @Test
    public void showsTheLaunchedFragmentAndFinishesOnBadExtras() {
        Context app = RuntimeEnvironment.getApplication();
        Shown fragment = new Shown();
        Bundle args = new Bundle();
        args.putString("title", "步数");
        fragment.setArguments(args);

        TDHandRingStateActivity activity = start(TDHandRingStateActivity.getLaunchIntent(app, fragment));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.actmain_fragments);
        assertTrue(shown instanceof Shown);
        assertEquals("步数", shown.getArguments().getString("title"));
        assertFalse(activity.isFinishing());

        Intent intent = new Intent(app, TDHandRingStateActivity.class);
        assertTrue(start(intent).isFinishing());
        assertTrue(start(new Intent(intent).putExtra("fragmentName", "")).isFinishing());
        assertTrue(start(new Intent(intent).putExtra("fragmentName", String.class.getName())).isFinishing());
    }

    private static TDHandRingStateActivity start(Intent intent) {
        return Robolectric.buildActivity(TDHandRingStateActivity.class, intent).setup().get();
    }
}
