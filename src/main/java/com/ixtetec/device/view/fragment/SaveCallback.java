/*
 * Receives the device's answer to the step-target write: zero forwards the saved params to
 * uploadSettings.
 */
package com.ixtetec.device.view.fragment;

import app.bluetooth.BluetoothBase;
import app.util.LoadingHelper;
import app.util.ToastUtil;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;

import com.ixtetec.device.R;

import java.util.Map;

public class SaveCallback implements BluetoothBase.OnValueListener {
	public final Map params;//send稍后通过接口发送
	public final HeadListener owner;

	public SaveCallback(HeadListener headListener,Map params) {
		owner = headListener;
		this.params = params;
	}

	@Override
	public void onValue(final int errorCode) {
		// Any non-zero code is a failure: loading is dismissed, a failure toast is shown and the
		// params are never uploaded.
		if(errorCode != 0){
			LoadingHelper.dismiss2();
			ToastUtil.showToast(FragmentTargetStep.getCallbackActivity(owner.step), FragmentTargetStep.getCallbackActivity(owner.step).getResources().getString(R.string.ixtetec_oper_fail));
			return;
		}
		ServiceLocator.getInstance(DeviceController.class).uploadSettings(params);
	}
}
