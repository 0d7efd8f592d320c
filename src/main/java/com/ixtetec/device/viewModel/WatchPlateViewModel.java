/*
 * Backs a screen that shows a device's flash resources. It takes the selected device from the
 * fragment arguments and the current user device from LogicMine. It asks LogicMine for the device
 * flash list and republishes LogicMine listener callbacks as LiveData for the view. The listener
 * lives from the constructor until onCleared. Every handler reads the values set in initBundle, so
 * until initBundle has run the handlers return early and getDatas sends nothing.
 */
package com.ixtetec.device.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.os.Bundle;

import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.base.baseviewmodel.BaseRVViewModel;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class WatchPlateViewModel extends BaseRVViewModel {

    public MutableLiveData<DeviceInfoData> deviceDataLiveData = new MutableLiveData<>();//设备数据
    public MutableLiveData<UserDeviceInfo> userDeviceInfoLiveData = new MutableLiveData<>();// 手环用户信息
    public MutableLiveData<List<DeviceFlashData>> deviceFlashDatasLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> onBtLoginLiveData = new MutableLiveData<>();

    public MutableLiveData<Object[]> onInstalledLiveData = new MutableLiveData<>();//mac, stateIndex, stepIndex, stepCount

    public WatchPlateViewModel(){
        // Registered under this instance's toString() value; onCleared removes the same listener
        // object, so no callbacks reach a cleared ViewModel.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, toString());
    }


    @Override
    public void initBundle(Bundle arguments) {
        if(arguments != null) {
            DeviceInfoData deviceInfoData = (DeviceInfoData) arguments.getSerializable("deviceInfoData");
            // User info comes from LogicMine's current state, not the bundle. A missing
            // "deviceInfoData" entry leaves deviceDataLiveData null, which makes OnBTLogin ignore
            // every login event.
            UserDeviceInfo userDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            deviceDataLiveData.setValue(deviceInfoData);
            userDeviceInfoLiveData.setValue(userDeviceInfo);
        }
    }

    private final LogicMine.Listener mMineListener = new LogicMine.Listener(){

        @Override
        public void OnBTLogin(int flag) {
            DeviceInfoData deviceInfoData = deviceDataLiveData.getValue();
            if (deviceInfoData == null) return;
            // 仅处理手环类型设备
            if (deviceInfoData.typeId == 1) {
                onBtLoginLiveData.setValue(flag);
            }
        }

        @Override
        public void UpdateHandRingSetting(int ret, String msg) {
            // Only ret 0 triggers a refetch of the flash list for the user's swId; any other
            // result is dropped without notifying the view.
            switch (ret) {
                case 0:
                    UserDeviceInfo userDeviceInfo = userDeviceInfoLiveData.getValue();
                    if (userDeviceInfo == null) return;
                    if (StringUtil.isValid(userDeviceInfo.swId)) {
                        LogicMgr.Get(LogicMine.class).sendGetDeviceFlash(userDeviceInfo.swId, null, null, 1);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void OnGetDeviceFlash(int ret, String errorMsg, ArrayList<DeviceFlashData> devFlashList) {
            // Loading and the inherited update flag are cleared for every result, failures
            // included, before any early return.
            LoadingUtil.close();
            getMHasUpdate().postValue(false);
            if (ret == 0 && !devFlashList.isEmpty()) {
                UserDeviceInfo userDeviceInfo = userDeviceInfoLiveData.getValue();
                if (userDeviceInfo == null) return;
                // The callback's own list is only checked for emptiness. The published data is
                // LogicMine's stored list for this swId, filtered to resType 1: entries with
                // resType 1, 2, 1 give a two-element list.
                ArrayList<DeviceFlashData> deviceFlashes = LogicMgr.Get(LogicMine.class).getDeviceFlash(userDeviceInfo.swId);
                if (deviceFlashes == null) return;
                List<DeviceFlashData> deviceFlashDatas = new ArrayList<>();
                for (DeviceFlashData deviceFlashData : deviceFlashes) {
                    if (deviceFlashData.resType == 1) {
                        deviceFlashDatas.add(deviceFlashData);
                    }
                }
                deviceFlashDatasLiveData.setValue(deviceFlashDatas);
            }
        }

        @Override
        public void OnInstallWatchRet(String mac, int progressStateIndex,
                                      int progressStepIndex, int progressStepCount) {
            // The observer must unpack these values by index in this fixed order; the ints are
            // boxed to Integer.
            Object[] object = new Object[4];
            object[0] = mac;
            object[1] = progressStateIndex;
            object[2] = progressStepIndex;
            object[3] = progressStepCount;
            onInstalledLiveData.setValue(object);
        }
    };

    /**
     * Without user info no request is sent and no OnGetDeviceFlash will follow, so the loading
     * indicator is closed here instead.
     */
    public void getDatas() {
        UserDeviceInfo userDeviceInfo = userDeviceInfoLiveData.getValue();
        if (userDeviceInfo != null) {
            LogicMgr.Get(LogicMine.class).sendGetDeviceFlash(userDeviceInfo.swId, null, null, 1);
        } else {
            LoadingUtil.close();
        }
    }

    @Override
    protected void onRefresh() {
        getDatas();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
    }
}
