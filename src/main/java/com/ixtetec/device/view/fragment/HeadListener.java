/*
 * Handles the header bar of the target-step screen: back pops the fragment, while the right button
 * saves the wheel's selected step count. A changed value is written into the profile, then sent to
 * a connected device through a SaveCallback or passed straight to uploadSettings.
 */
package com.ixtetec.device.view.fragment;

import app.command.DeviceRequests;
import app.util.LoadingHelper;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.device.model.UserProfile;

import android.view.View;

import com.ixtetec.framework.view.UIHead;

import java.util.HashMap;
import java.util.Map;

public class HeadListener implements UIHead.UIHeadListener {
    public final FragmentTargetStep step;

    public HeadListener(FragmentTargetStep step) {
        this.step = step;
    }

    @Override
    public void onBackClick() {
        //回到上一界面
        step.popFragment(false);
    }

    @Override
    public void onRightClick(View view) {
        //保存目标步数
        final UserProfile userProfile = ServiceLocator.getInstance(DeviceController.class).getSelectedSettingsOrNew();
        final FragmentTargetStep.StepItem item = (FragmentTargetStep.StepItem)step.wheelView.getSelectionItem();
        // An unchanged target just closes the screen, with no loading indicator and no upload.
        if(userProfile.stepNum == item.getSteps()){//目标没有修改
            step.popFragment(false);
            return;
        }

        // The profile takes the new value before any device reply, so a later failure code leaves
        // it changed.
        userProfile.stepNum = item.getSteps();

        final Map params = new HashMap();
        params.put("stepNum", item.getSteps());

        // Shown in both branches.
        LoadingHelper.show(FragmentTargetStep.getCallbackActivity(step));
        if(ServiceLocator.getInstance(DeviceController.class).isDeviceConnected()){
            //已连接设备时直接下发给设备
            DeviceRequests.getInstance().setTarget(userProfile.stepNum, new SaveCallback(this,params));
        }else{
            // Without a connection, the device write is skipped.
            ServiceLocator.getInstance(DeviceController.class).uploadSettings(params);
        }
    }
}
