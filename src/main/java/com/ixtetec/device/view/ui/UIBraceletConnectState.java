/*
 * Shows one Bluetooth wearable's connection state as four overlay panels: a spinner for connecting
 * or firmware update, disconnected, Bluetooth off, and unbound. Every panel change is reported to
 * a CallBack. The constructor fixes the device type, inflates the layout and registers listeners
 * with that type's Bluetooth singleton and with all three logic modules. initBraceletConnect is
 * the central state check and runs again on scan and enable events and on the rebind click. Login
 * results from the logic listeners drive an unbind flow: a dialog, then unBindDevice, then
 * OnDeviceBindChange when the wait flag is set, then onUnbind.
 */
package com.ixtetec.device.view.ui;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.BlueToothUpdate;
import com.ixtetec.bluetooth.fitnessring.BTFRBind;
import com.ixtetec.bluetooth.runspirit.BTRSBind;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.StringUtil;

/**
 * mContext, mOwner and mView come from IxtetecRelativeLayout; mContext is used as the hosting
 * activity, so the unbind paths finish() it.
 */
public class UIBraceletConnectState extends IxtetecRelativeLayout {
    /**
     * Each style method makes at most one of these four panels visible; the success and
     * no-permission styles hide all four.
     */
    private RelativeLayout mViewConnectLoading;
    private RelativeLayout mViewConnectDis;
    private RelativeLayout mViewBTNotOpen;
    private RelativeLayout mViewUnBind;

    private TextView mViewUnBindTips;
    /**
     * Same object as mContext, kept final; only used to load the spinner animation.
     */
    private final FragmentActivity mFragmentActivity;

    private TextView mViewConnectLoadingDesc;
    private ImageView mViewConnectLoadingImg;
    private ImageView mViewReBindBtn;

    /**
     * Every style method calls this without a null check, so it must be set before
     * initBraceletConnect or any listener event runs. Only BindLoadingSuccessStyle reports
     * braceletBindSuccess; all other styles report braceletBindDis.
     */
    private CallBack mCallBack;
    public void setCallBack(CallBack callBack) { mCallBack = callBack;}

    public interface CallBack{
        void braceletBindSuccess();
        void braceletBindDis();
    }

    public int  mType;
    /**
     * 1 selects BlueToothHandring with LogicMine, 2 BlueToothRunSprite with LogicRunSpirit, 3
     * BlueToothFitnessRing with LogicFitnessRing. Any other value registers no Bluetooth listener,
     * makes initBraceletConnect return false and makes onUnbind return at once.
     */
    public int  mDeviceType;
    public boolean mWaitingPermission = false;
    /**
     * Set from outside; while true, login results 1 and -1 skip their dialogs and only show the
     * disconnected panel.
     */
    public boolean mWaitingUnbind = false;
    /**
     * True only between a started removeCurUserDeviceInfo request and the next OnDeviceBindChange,
     * which clears it, so later bind changes are ignored.
     */
    private boolean mWaitingUpdateUnbind = false;
    /**
     * Connected device captured when a login failure dialog opens; onUnbind picks its branch on
     * it, and OnDeviceBindChange resets it.
     */
    private BlueToothBase.LeDeviceInfo mDeviceInfo = null;

    /**
     * While true, failed login results are ignored entirely; BindBtNotOpenStyle and the non-update
     * branch of UpdateStateChange reset it.
     */
    private boolean mIsResetDevice = false;//重置设备标记

    public void setIsResetDevice(boolean isReset) {
        this.mIsResetDevice = isReset;
    }

    /**
     * Two unbind paths. With no external BindDeviceListener, the removal request goes through
     * LogicMine and completes in OnDeviceBindChange. With one, that listener is told and the local
     * cleanup runs at once.
     */
    private void unBindDevice() {
        BindDeviceListener listener = LogicMgr.Get(LogicMine.class).getBindListener();
        if (listener == null) {
            // A true result means a request is pending: the loading dialog stays until
            // OnDeviceBindChange closes it. A false result just navigates back, and nothing is
            // cleared.
            if (LogicMgr.Get(LogicMine.class).removeCurUserDeviceInfo()) {
                LoadingUtil.show(mContext);
                LoadingUtil.setText(mContext.getResources().getString(R.string.ixtetec_uniteing));
                mWaitingUpdateUnbind = true;
            } else {
                mOwner.goBack(true);
            }
        } else {
            // Only the id and Bluetooth address are copied into the UserDevice; with no current
            // device the listener is not called, but onUnbind still runs.
            UserDeviceInfo userDevice = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            if (userDevice != null) {
                UserDevice device = new UserDevice();
                device.devId = userDevice.devId;
                device.devBT = userDevice.devBT;
                listener.onUnbindDevice(device);
            }
            onUnbind();
        }
    }
    // 解绑处理
    private void onUnbind() {
        // The IsBind call matching the device type runs first; an unknown type returns here before
        // the current device info is cleared.
        if(mDeviceType==1){
            LogicMgr.Get(LogicMine.class).IsBindHandring();
        }else if (mDeviceType == 2) {
            LogicMgr.Get(LogicRunSpirit.class).IsBindDev();
        } else if(mDeviceType==3){
            LogicMgr.Get(LogicFitnessRing.class).IsBindDev();
        }
        else {
            return;
        }
        // With a captured device, its system bond is removed through the singleton for the type
        // and the activity closes. Without one, nothing is removed from the bond list.
        if (mDeviceInfo != null && mDeviceInfo.mDevice != null) {
            // Cleared in both branches before the activity closes, so the current device no longer
            // points at the unbound one.
            LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
            if(mDeviceType==1){
                BlueToothHandring.GetInstance().RemoveBondDevice(mDeviceInfo.mDevice);
            }else if(mDeviceType==2){
                BlueToothRunSprite.GetInstance().RemoveBondDevice(mDeviceInfo.mDevice);
            }else if(mDeviceType==3){
                BlueToothFitnessRing.GetInstance().RemoveBondDevice(mDeviceInfo.mDevice);
            }
            mContext.finish();

        } else {
            LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
            // Only type 1 without a captured device gets a dialog; types 2 and 3 just close.
            if(mDeviceType==1){

                DialogConfirm.ShowDialog(mContext, R.string.ixtetec_unite_success, R.string.ixtetec_unite_success_tips, R.string.ixtetec_unite_success_confirm, R.string.ixtetec_device_bind_fail_cancel, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
                    @Override
                    public void OnConfirm() {
                        // Finishing before starting the settings screen means returning from it
                        // does not land back on this activity.
                        mContext.finish();
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        mContext.startActivity(intent);
                    }
                    @Override
                    public void OnCancel() {
                        // Cancel leaves the activity open and goes back one fragment.
                        mOwner.goBack(true);
                    }
                });
            }else{
                mContext.finish();
            }
        }
    }

    /**
     * The type passed here is fixed for the life of the view. findView must run before init,
     * because init attaches click listeners to the views it finds.
     */
    public UIBraceletConnectState(FragmentActivity context, BaseFragment owner,int type) {
        super(context, owner);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mFragmentActivity = mContext;
        mDeviceType=type;
        mView = inflater.inflate(R.layout.ixtetec_ui_bracelet_connect_state, null);
        addView(mView);

        findView();
        init();
    }

    private void findView() {
        mViewConnectLoading = (RelativeLayout) mView.findViewById(R.id.bracelet_connect_loading);
        mViewConnectDis = (RelativeLayout) mView.findViewById(R.id.bracelet_connect_dis);
        mViewBTNotOpen = (RelativeLayout) mView.findViewById(R.id.bt_not_open);
        mViewUnBind = (RelativeLayout) mView.findViewById(R.id.bracelet_connect_unbind);

        mViewUnBindTips = (TextView) mView.findViewById(R.id.bracelet_connect_unbind_tips);

        mViewConnectLoadingImg = (ImageView) mView.findViewById(R.id.bracelet_connect_loading_img);
        mViewReBindBtn = (ImageView) mView.findViewById(R.id.bracelet_rebind_btn);
        mViewConnectLoadingDesc = (TextView) mView.findViewById(R.id.bracelet_connect_loading_desc);

    }

    /**
     * Only the Bluetooth singleton for mDeviceType gets the listener, but all three logic
     * listeners are always registered, so each OnBTLogin checks mDeviceType itself. toString() is
     * the registration key.
     */
    private void init() {
        mViewReBindBtn.setOnClickListener(OnReBind);
        mViewBTNotOpen.setOnClickListener(OnOpenBt);

        if(mDeviceType==1){
            BlueToothHandring.GetInstance().AddListener(mBluetoothListener, toString());
        }else if (mDeviceType == 2) {
            BlueToothRunSprite.GetInstance().AddListener(mBluetoothListener, toString());
        }else if (mDeviceType == 3) {
            BlueToothFitnessRing.GetInstance().AddListener(mBluetoothListener, toString());
        }
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, toString());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, toString());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, toString());
    }

    /**
     * Checks in priority order: firmware update in progress, Bluetooth off, then login state for
     * the type. It returns true only when logged in. Example: type 2, Bluetooth on, not logged in,
     * not scanning and no connected device gives the disconnected panel and false.
     */
    public boolean initBraceletConnect() {
        if (BlueToothUpdate.GetInstance().IsUpdateing()) {
            BindUpdateStyle();

            return false;
        }
        if (!BluetoothPermissionUtil.checkBlueTooth(mContext)) {
            BindBtNotOpenStyle();
            return false;
        }

        if(mDeviceType==1){
            if (!LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
                // Not logged in but scanning or holding a connection counts as connecting and
                // shows the spinner.
                if (!BlueToothHandring.GetInstance().IsStartScan() && BlueToothHandring.GetInstance().GetConnectDevice() == null) {
                    BindLoadingDisStyle();
                } else {
                    BindLoadingStyle();
                }
                return false;
            } else {
                BindLoadingSuccessStyle();
                return true;
            }
        }else if (mDeviceType == 2) {
            if (!LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin()) {
                if (!BlueToothRunSprite.GetInstance().IsStartScan() && BlueToothRunSprite.GetInstance().GetConnectDevice() == null) {
                    BindLoadingDisStyle();
                } else {
                    BindLoadingStyle();
                }
                return false;
            } else {
                BindLoadingSuccessStyle();
                return true;
            }
        } else if (mDeviceType == 3) {
            if (!LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin()) {
                if (!BlueToothFitnessRing.GetInstance().IsStartScan() && BlueToothFitnessRing.GetInstance().GetConnectDevice() == null) {
                    BindLoadingDisStyle();
                } else {
                    BindLoadingStyle();
                }
                return false;
            } else {
                BindLoadingSuccessStyle();
                return true;
            }
        } else {
            return false;
        }
    }

    IxtetecOnMultiClickListener OnPermission = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View view) {
        }
    };

    /**
     * A new animation is loaded on every call. The connecting state still reports braceletBindDis,
     * since success is only reported once login succeeds.
     */
    public void BindLoadingStyle() {
        mViewConnectLoading.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.ixtetec_loading_animation);
        mViewConnectLoadingImg.startAnimation(operatingAnim);
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindDis();
        mViewConnectLoadingDesc.setText(R.string.ixtetec_connecting);
    }

    /**
     * Stops the spinner so the disconnected panel does not keep animating.
     */
    public void BindLoadingDisStyle() {
        mViewConnectLoadingImg.clearAnimation();
        mViewConnectLoading.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.VISIBLE);
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindDis();
    }

    /**
     * Same spinner panel as BindLoadingStyle, with the firmware-update text instead of the
     * connecting text.
     */
    public void BindUpdateStyle() {
        mViewConnectLoading.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils.loadAnimation(mFragmentActivity, R.anim.ixtetec_loading_animation);
        mViewConnectLoadingImg.startAnimation(operatingAnim);
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindDis();
        mViewConnectLoadingDesc.setText(R.string.ixtetec_state_dev_update);
    }

    /**
     * Hides every panel so the content beneath shows, and reports success.
     */
    public void BindLoadingSuccessStyle() {
        mViewConnectLoadingImg.clearAnimation();
        mViewConnectLoading.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindSuccess();
    }

    /**
     * Resets mIsResetDevice so login failures after Bluetooth returns show their dialogs again.
     */
    public void BindBtNotOpenStyle() {
        mIsResetDevice = false;
        mViewConnectLoadingImg.clearAnimation();
        mViewBTNotOpen.setVisibility(View.VISIBLE);
        mViewConnectLoading.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindDis();
    }

    /**
     * Hides all four panels but still reports braceletBindDis.
     */
    public void NotPermissStyle() {
        mViewConnectLoadingImg.clearAnimation();
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewConnectLoading.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.GONE);
        mCallBack.braceletBindDis();
    }

    /**
     * deName fills the placeholder in ixtetec_connect_unbind_tips through String.format.
     */
    public void UnBindStyle(String deName) {
        mViewConnectLoadingImg.clearAnimation();
        mViewBTNotOpen.setVisibility(View.GONE);
        mViewConnectLoading.setVisibility(View.GONE);
        mViewConnectDis.setVisibility(View.GONE);
        mViewUnBind.setVisibility(View.VISIBLE);
        mViewUnBindTips.setText(String.format(getResources().getString(R.string.ixtetec_connect_unbind_tips), deName));
        mCallBack.braceletBindDis();
    }


    /**
     * Refreshes the panel first, then starts a login if none exists; the result comes back through
     * the matching OnBTLogin.
     */
    private final IxtetecOnMultiClickListener OnReBind = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View view) {

            initBraceletConnect();

            if(mDeviceType==1){
                if (!LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
                    LogicMgr.Get(LogicMine.class).LoginDevice();
                }
            }else if (mDeviceType == 2) {
                if (!LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin()) {
                    LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
                }
            }else if (mDeviceType == 3) {
                if (!LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin()) {
                    LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
                }
            }
        }
    };

    /**
     * BluetoothPermissionUtil handles the request; BlueToothBase.Listener.OnBluetoothEnable then
     * re-runs the state check.
     */
    private final IxtetecOnMultiClickListener OnOpenBt = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View view) {
            BluetoothPermissionUtil.openBlueTooth(mContext);
        }
    };

    /**
     * Removes the listeners from all three singletons regardless of type, which covers whichever
     * one init used.
     */
    @Override
    protected void onDetachedFromWindow() {
        BlueToothHandring.GetInstance().RemoveListener(mBluetoothListener);
        BlueToothRunSprite.GetInstance().RemoveListener(mBluetoothListener);
        BlueToothFitnessRing.GetInstance().RemoveListener(mBluetoothListener);
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);

        super.onDetachedFromWindow();
    }

    /**
     * Scan start, scan stop and adapter enable changes all re-run the full state check.
     */
    private final BlueToothBase.Listener mBluetoothListener = new BlueToothBase.Listener() {
        @Override
        public void OnFindDevice(BlueToothBase.LeDeviceInfo device) {
        }

        @Override
        public void OnStartSacn() {
            initBraceletConnect();
        }

        @Override
        public void OnStopScan() {
            initBraceletConnect();
        }

        @Override
        public void OnBluetoothEnable(boolean enable) {
            initBraceletConnect();
        }

        @Override
        public void OnConnectComplete(int msCost) {
            super.OnConnectComplete(msCost);
        }

        // Chooses only between the Bluetooth-off and disconnected panels, without the update and
        // login checks initBraceletConnect makes.
        @Override
        public void OnDisconnect() {
            // 本地蓝牙是否开启
            if (!BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                BindBtNotOpenStyle();
            }else{
                BindLoadingDisStyle();
            }
        }
    };

    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void UpdateStateChange(int stateDev, int fwPrecent, int hwPrecent, UserDeviceInfo dev) {
            // stateDev 1 to 4 with Bluetooth on shows the update panel. Any other value, or
            // Bluetooth off, is taken as leaving the update state: the reset flag clears, the
            // spinner shows and a login starts if needed. Example: stateDev 0 gives the connecting
            // spinner plus LoginDevice for the type.
            if ((stateDev == 1 || stateDev == 2 || stateDev == 3 || stateDev == 4) &&
                    BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                BindUpdateStyle();
            } else {
                mIsResetDevice = false;
                BindLoadingStyle();
                if(mDeviceType==1){
                    if (!LogicMgr.Get(LogicMine.class).GetIsBTLogin()) {
                        LogicMgr.Get(LogicMine.class).LoginDevice();
                    }
                }else if (mDeviceType == 2) {
                    if (!LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin()) {
                        LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
                    }
                } else if (mDeviceType == 3) {
                    if (!LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin()) {
                        LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
                    }
                }
            }
        }

        // Handles type 1 only. ret 0 is success. Other results are ignored during a firmware
        // update or a device reset. ret 1 opens an unbind confirmation, ret -1 shows a search tip,
        // and any other value only shows the disconnected panel.
        @Override
        public void OnBTLogin(int ret) {
            if (mDeviceType != 1) {
                return;
            }
            if (ret == 0) {
                BindLoadingSuccessStyle();
            } else {
                if (BlueToothUpdate.GetInstance().IsUpdateing() || mIsResetDevice) {
                    return;
                }
                if (ret == 1&&!mWaitingUnbind) {

                    // Captured before the dialog so onUnbind can later remove this device's bond.
                    mDeviceInfo = BlueToothHandring.GetInstance().GetConnectDevice();
                    DialogConfirm.ShowDialog(mContext, R.string.ixtetec_connect_dis_des, R.string.ixtetec_connect_unbind, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
                        @Override
                        public void OnConfirm() {
                            unBindDevice();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });
                    // The disconnected panel is set at once, beneath the dialog, whatever the user
                    // later picks.
                    BindLoadingDisStyle();
                } else if (ret == -1&&!mWaitingUnbind) {
                    DialogTips.ShowDialog(mContext, R.string.ixtetec_bracelet_search_title, R.string.ixtetec_bracelet_search_content, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {

                        }
                    });
                    BindLoadingDisStyle();
                }
                else {
                    BindLoadingDisStyle();
                }
            }
        }

        // Acts only when an unbind request from unBindDevice is pending. device 0 completes the
        // unbind through onUnbind; any other value shows a failure tip and leaves the device
        // bound.
        @Override
        public void OnDeviceBindChange(int device, String version) {
            if (!mWaitingUpdateUnbind) {
                return;
            }

            mWaitingUpdateUnbind = false;
            // Closes the loading dialog opened in unBindDevice.
            LoadingUtil.close();
            if (device == 0) {
                onUnbind();
            } else {
                DialogTips.ShowDialog(mContext, R.string.ixtetec_unbind_fail_title, R.string.ixtetec_unbind_fail_context, -1, new DialogTips.Callback() {
                    @Override
                    public void OnConfirm() {

                    }
                });
            }

            // Cleared after onUnbind has read it, so a later unbind starts without a stale device.
            mDeviceInfo = null;
        }
    };

    /**
     * Same state handling as the type-1 handler, for type 2. Here confirm sends a bind command and
     * cancel runs unBindDevice.
     */
    LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {

        @Override
        public void OnBTLogin(int ret) {
            if (mDeviceType != 2) {
                return;
            }
            if (ret == 0) {
                BindLoadingSuccessStyle();
            } else {
                if (BlueToothUpdate.GetInstance().IsUpdateing() || mIsResetDevice) {
                    return;
                }
                if (ret == 1&&!mWaitingUnbind) {

                    mDeviceInfo = BlueToothRunSprite.GetInstance().GetConnectDevice();
                    DialogConfirm.ShowDialog(mContext, R.string.ixtetec_connect_dis_des, R.string.ixtetec_connect_unbind_runspirit, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
                        @Override
                        public void OnConfirm() {
                            String uid = LogicMgr.Get(LogicMine.class).getUserId();

                            // The bind payload is StringUtil.MD5 of the user id. A nonzero code
                            // shows the search tip and the disconnected panel; code 0 changes
                            // nothing here, and the panel waits for a later login event.
                            BTRSBind.GetInstance().SendBind(StringUtil.MD5(uid), new BlueToothBase.Callback() {
                                @Override
                                public void back(int code) {
                                    if(code != 0) {
                                        DialogTips.ShowDialog(mContext, R.string.ixtetec_bracelet_search_title, R.string.ixtetec_bracelet_search_content, -1, new DialogTips.Callback() {
                                            @Override
                                            public void OnConfirm() {

                                            }
                                        });
                                        BindLoadingDisStyle();
                                    }
                                }
                            });
                        }
                        @Override
                        public void OnCancel() {
                            unBindDevice();
                        }
                    });
                    BindLoadingDisStyle();
                } else if (ret == -1&&!mWaitingUnbind) {
                    DialogTips.ShowDialog(mContext, R.string.ixtetec_bracelet_search_title, R.string.ixtetec_bracelet_search_content, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {

                        }
                    });
                    BindLoadingDisStyle();
                }
                else {
                    BindLoadingDisStyle();
                }
            }
        }

    };

    /**
     * Same flow as the type-2 handler for type 3, with the bind sent through BTFRBind.
     */
    LogicFitnessRing.Listener mFitnessRingListener= new LogicFitnessRing.Listener() {
        @Override
        public void OnBTLogin(int ret) {
            if (mDeviceType != 3) {
                return;
            }
            if (ret == 0) {
                BindLoadingSuccessStyle();

            } else {
                if (BlueToothUpdate.GetInstance().IsUpdateing() || mIsResetDevice) {
                    return;
                }
               if (ret == 1&&!mWaitingUnbind) {

                    // Captured so onUnbind can remove the bond if the user cancels and unbinds.
                    mDeviceInfo = BlueToothFitnessRing.GetInstance().GetConnectDevice();
                    DialogConfirm.ShowDialog(mContext, R.string.ixtetec_connect_dis_des, R.string.ixtetec_connect_unbind_runspirit, DialogConfirm.ID_DEV_SETTING_DIALOG, new DialogConfirm.Callback() {
                        @Override
                        public void OnConfirm() {
                            String uid = LogicMgr.Get(LogicMine.class).getUserId();

                            // Nonzero codes fall back to the search tip and the disconnected
                            // panel; code 0 leaves the state to later events.
                            BTFRBind.GetInstance().SendBind(StringUtil.MD5(uid), new BlueToothBase.Callback() {
                                @Override
                                public void back(int code) {
                                    if(code != 0) {
                                        DialogTips.ShowDialog(mContext, R.string.ixtetec_bracelet_search_title, R.string.ixtetec_bracelet_search_content, -1, new DialogTips.Callback() {
                                            @Override
                                            public void OnConfirm() {

                                            }
                                        });
                                        BindLoadingDisStyle();
                                    }
                                }
                            });
                        }
                        @Override
                        public void OnCancel() {
                            unBindDevice();
                        }
                    });
                    BindLoadingDisStyle();
                } else if (ret == -1&&!mWaitingUnbind) {
                    DialogTips.ShowDialog(mContext, R.string.ixtetec_bracelet_search_title, R.string.ixtetec_bracelet_search_content, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {

                        }
                    });
                    BindLoadingDisStyle();
                }
                else {
                    BindLoadingDisStyle();
                }
            }
        }

    };
}
