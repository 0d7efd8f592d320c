/*
 * FragmentWeb as the SDK opens it: in TDHandRingStateActivity from its launch intent, with a page
 * that the backend stand-in (stubs/server) serves on 127.0.0.1. The page's URL goes into the
 * TDWebView, the title into the head, the load progress into the progress bar, and the back key
 * first steps back in the page history.
 */
package com.ixtetec.framework.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.device.R;
import com.ixtetec.device.activity.TDHandRingStateActivity;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.view.TDWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentWebTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTheServedPageAndStepsBackInItsHistory() throws Exception {
        File data = folder.newFolder();
        for (String list : new String[]{"versions.json", "resources.json", "sleep_tips.json"}) {
            Files.write(new File(data, list).toPath(), "[]".getBytes(StandardCharsets.UTF_8));
        }
        Files.write(new File(data, "help.html").toPath(), "<html><body>说明</body></html>".getBytes(StandardCharsets.UTF_8));
        BackendServer server = BackendServer.start(0, data);
        // The part of the host's TdoDeviceApi.init that the activity rests on.
        ContextUtil.set(RuntimeEnvironment.getApplication());
        BlueToothBase.SetContext(RuntimeEnvironment.getApplication());
        try {
            String url = server.origin() + "/help.html";
            TDHandRingStateActivity activity = Robolectric.buildActivity(TDHandRingStateActivity.class,
                    TDHandRingStateActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), FragmentWeb.getInstance(url, "使用说明")))
                    .setup().get();
            ShadowLooper.idleMainLooper();

            TDWebView web = activity.findViewById(R.id.view_web);
            ShadowWebView shadowWeb = shadowOf(web);
            assertEquals(url, shadowWeb.getLastLoadedUrl());
            assertEquals("使用说明", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());

            ProgressBar progress = activity.findViewById(R.id.view_web_progressbar);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowWeb.getWebChromeClient().onProgressChanged(web, 100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(100, progress.getProgress());

            // The page shows its first image and gives no position or size for it.
            JsPromptResult result = new JsPromptResult(r -> { });
            assertTrue(shadowWeb.getWebChromeClient().onJsPrompt(web, url,
                    "callIxtetec:{\"method\":\"openImage\",\"params\":{\"images\":[\"a.png\"]}}", "", result));
            assertTrue(result.getResult());

            shadowWeb.setCanGoBack(true);
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertEquals(1, shadowWeb.getGoBackInvocations());
            assertFalse(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
