/*
 * DialogConfirm as the screens open it: CreateDialog builds the body from ixtetec_dialog_confirm,
 * shows the title and content, runs the caller's confirm callback on a click and closes; while a
 * dialog id is on screen a second dialog with that id is refused.
 */
package com.ixtetec.device.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixtetec.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogConfirmTest {

    static class Calls implements DialogConfirm.Callback {
        int confirms, cancels;

        @Override
        public void OnConfirm() {
            confirms++;
        }

        @Override
        public void OnCancel() {
            cancels++;
        }
    }

    @Test
    public void showsTitleAndConfirmsOnClickOncePerId() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calls calls = new Calls();

        DialogConfirm confirm = DialogConfirm.CreateDialog(activity, "解绑设备", "确定解绑？",
                DialogConfirm.ID_DEV_SETTING_DIALOG, calls);
        assertNotNull(confirm);
        assertTrue(confirm.GetDialog().isShowing());
        assertEquals("解绑设备", ((TextView) confirm.findViewById(R.id.dialog_confirm_title)).getText().toString());
        assertEquals("确定解绑？", ((TextView) confirm.findViewById(R.id.dialog_confirm_content)).getText().toString());

        // The same id is refused while the first dialog is open.
        assertNull(DialogConfirm.CreateDialog(activity, "t", "c", DialogConfirm.ID_DEV_SETTING_DIALOG, new Calls()));

        confirm.findViewById(R.id.confirm).performClick();
        assertEquals(1, calls.confirms);
        assertEquals(0, calls.cancels);
        assertFalse(confirm.GetDialog().isShowing());

        // Confirming released the id.
        assertNotNull(DialogConfirm.CreateDialog(activity, "t", "c", DialogConfirm.ID_DEV_SETTING_DIALOG, new Calls()));
    }

    @Test
    public void anIdLeftOpenWhenTheActivityIsDestroyedShowsAgain() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        AlertDialog dialog = DialogConfirm.ShowDialog(first.get(), "t", "c", DialogConfirm.ID_DEV_UPDATE_TIPS, new Calls());
        ShadowLooper.idleMainLooper();
        // Destroyed with the dialog still open, as on a rotation, so no button released the id;
        // Android then removes the window the activity left open.
        first.pause().stop().destroy();
        first.get().getWindowManager().removeViewImmediate(dialog.getWindow().getDecorView());

        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNotNull(DialogConfirm.ShowDialog(second, "t", "c", DialogConfirm.ID_DEV_UPDATE_TIPS, new Calls()));
    }
}
