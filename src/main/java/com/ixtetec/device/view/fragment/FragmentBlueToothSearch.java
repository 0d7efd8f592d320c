/*
 * Drives a step-by-step flow for adding a Bluetooth device: check Bluetooth, scan, list nearby
 * devices, connect, bind and report the result. The device singleton chosen from the
 * DeviceInfoData type drives scanning and connection through its listener, while the LogicMine,
 * LogicRunSpirit and LogicFitnessRing listeners report the bind, out-bind and out-bind-check
 * replies. A repeating Timer refreshes the device list, and all list and view changes are posted
 * to a main-looper Handler.
 * The step value, the isScan/isWaitBind/isWaitOutBind/isClose flags and the single mDialog slot
 * are shared by every callback, so any change to one path has to keep the others' expectations
 * about them intact.
 */
package com.ixtetec.device.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothDevice;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.fitnessring.BTFRBind;
import com.ixtetec.bluetooth.handring.BTBind;
import com.ixtetec.bluetooth.runspirit.BTRSBind;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.api.UserDevice;
import com.ixtetec.device.databinding.IxtetecFragmentBluetoothSearchBinding;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceTypeData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIDeviceFind;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.NetworkUtil;
import com.ixtetec.framework.utils.PermissionUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentBlueToothSearch extends BaseFragment {
    IxtetecFragmentBluetoothSearchBinding mBinding;
    /**
     * Rows currently shown in bluetoothsearchDevices, in the same order as the sorted scan results
     * they display; only touched on the main thread.
     */
    private ArrayList<UIDeviceFind> items = new ArrayList<>();
    /**
     * Repeating timer that pulls scan results every three seconds; startScan replaces it and
     * stopScan cancels it, so at most one is alive.
     */
    private Timer mUpdateDevicesTimer = null;
    /**
     * Single slot for the dialog on screen: every path that shows a new dialog first dismisses and
     * clears the old one, and each dialog's own callbacks set it back to null.
     */
    private Dialog mDialog = null;
    /**
     * Stays null when the type id is not 1, 2 or 3, which is why most uses are null-checked.
     */
    private BlueToothDevice mBTDevice = null;
    /**
     * Set once the bind succeeds locally or the user presses back; while true, bind and out-bind
     * failures no longer pop dialogs and disconnects are ignored.
     */
    private boolean isClose = false;
    /**
     * True while the flow is in its scanning phase (steps 1 and 2). BeginBindDevice clears it, so
     * the next setStep(1) or setStep(2) starts a fresh scan, and onResume/onPause use it to resume
     * or pause scanning.
     */
    private boolean isScan = false;
    /**
     * Stays true until the user presses Next on step 0; OnBluetoothEnable only jumps to step 1
     * after that.
     */
    private boolean isStep0 = true;
    private DeviceInfoData mDeviceInfoData;
    /**
     * Step panels, labels and tick icons, filled in init so that list index equals the step number
     * 0 to 5 used by setStep.
     */
    private final List<View> stepRootList = new ArrayList<>();
    private final List<TextView> textList = new ArrayList<>();
    private final List<ImageView> iconList = new ArrayList<>();

    /**
     * Seconds left before a bind with no device reply is treated as timed out; SendBind sets it to
     * 20.
     */
    private int bindCountDown = 0;
    /**
     * True from SendBind until a bind reply, failure, disconnect or timeout; OnDeviceBindChange
     * ignores events while it is false, and the countdown only shows the timeout dialog while it
     * is true.
     */
    private boolean isWaitBind = false;
    /**
     * Bound to the main looper so timer results and countdown ticks can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once per second after a successful SendBind. Starting at 20 it shows 19 at one second,
     * 0 at twenty seconds and reaches the timeout branch at about twenty-one seconds unless a bind
     * reply removes it first.
     */
    private final Runnable mBindRunnable = new Runnable() {
        @Override
        public void run() {
            if (bindCountDown <= 0) {
                // Clears any other pending copy of this runnable so no later tick can fire after
                // the timeout.
                mHandler.removeCallbacks(mBindRunnable);

                // A reply that already cleared isWaitBind means the timeout is stale, so nothing
                // is shown.
                if (isWaitBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // On confirm the device is dropped and the flow lands on the failure step 4.
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_timeout, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            if (mBTDevice != null) {
                                mBTDevice.DisconnectDevice();
                            }
                            setStep(4);
                        }
                    });
                }
                isWaitBind = false;
                return;
            }

            bindCountDown--;
            // Reuses tvBindText, which also carries the bind progress messages, to show the
            // remaining seconds.
            mBinding.tvBindText.setText(String.format(mContext.getResources().getString(R.string.ixtetec_bind_countdown), bindCountDown));
            mHandler.postDelayed(mBindRunnable, 1000);
        }
    };

    private int outBindCountDown = 0;
    private boolean isWaitOutBind = false;
    /**
     * Same countdown as mBindRunnable but for the out-bind request sent by SendOutBind; it is
     * cancelled by OnBTOutBind and shows the out-bind timeout dialog when it runs out.
     */
    private final Runnable mOutBindRunnable = new Runnable() {
        @Override
        public void run() {
            if (outBindCountDown <= 0) {
                mHandler.removeCallbacks(mOutBindRunnable);

                if (isWaitOutBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_timeout, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            if (mBTDevice != null) {
                                mBTDevice.DisconnectDevice();
                            }
                            setStep(4);
                        }
                    });
                }
                isWaitOutBind = false;
                return;
            }

            outBindCountDown--;
            mBinding.tvBindText.setText(String.format(mContext.getResources().getString(R.string.ixtetec_outbind_countdown), outBindCountDown));
            mHandler.postDelayed(mOutBindRunnable, 1000);
        }
    };


    /**
     * 0 第一步 检查蓝牙是否开启
     * 1 扫描中
     * 2 扫描完成
     * 3 连接绑定中
     * 4 连接绑定失败
     * 5 连接绑定成功
     */
    private int step = -1;

    //退出时清除当前设备信息
    @Override
    protected void goBack(boolean hasAnim, String animType) {
        // Clears the shared current device record on every exit so a half-finished add does not
        // leave it set for other screens.
        LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
        super.goBack(hasAnim, animType);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bluetooth_search, container, false);
        mView = mBinding.getRoot();

        if (getArguments() != null) {
            // The caller passes the device type under the "DeviceData" key; without it mBTDevice
            // stays null and scanning does nothing.
            mDeviceInfoData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
            if (mDeviceInfoData != null) {
                // Type ids 1, 2 and 3 pick the handring, run-sprite and fitness-ring singletons;
                // the same mapping is repeated in bindFail, SendBind, the row click handler and
                // OnDeviceBindChange.
                if (mDeviceInfoData.typeId == 1) {
                    mBTDevice = BlueToothHandring.GetInstance();
                } else if (mDeviceInfoData.typeId == 2) {
                    mBTDevice = BlueToothRunSprite.GetInstance();
                } else if (mDeviceInfoData.typeId == 3) {
                    mBTDevice = BlueToothFitnessRing.GetInstance();
                }
            }
        }

        // init must run after mBTDevice is chosen, because it stops that device's scan and
        // registers the Bluetooth listener on it.
        init();

        return mView;
    }

    private void init() {
        mBinding.head.setTitle("添加设备");
        mBinding.head.setOnClickButtonListener(OnHead);
        mBinding.tvNext.setOnClickListener(OnNext);
        mBinding.checkboxImage.setOnClickListener(onClick);
        mBinding.checkboxText.setOnClickListener(onClick);

        Glide.with(mContext).load(R.drawable.ixtetec_icon_ble_search).into(mBinding.ivAmi);

        if (mDeviceInfoData != null) {
            VolleyHttp.loadImage(mBinding.ivDeviceIcon, mDeviceInfoData.iconUrl);
            mBinding.tvDeviceName.setText(String.format(Locale.getDefault(), "添加%s", mDeviceInfoData.name));
        }

        // The six panels are added in step order; setStep indexes all three lists by step number,
        // so the order and count here must match the steps 0 to 5.
        stepRootList.add(mBinding.llStep1);
        stepRootList.add(mBinding.llStep2);
        stepRootList.add(mBinding.llStep3);
        stepRootList.add(mBinding.llStep4);
        stepRootList.add(mBinding.llStep5);
        stepRootList.add(mBinding.llStep6);

        textList.add(mBinding.tvStep1);
        textList.add(mBinding.tvStep2);
        textList.add(mBinding.tvStep3);
        textList.add(mBinding.tvStep4);
        textList.add(mBinding.tvStep5);
        textList.add(mBinding.tvStep6);

        iconList.add(mBinding.ivStep1);
        iconList.add(mBinding.ivStep2);
        iconList.add(mBinding.ivStep3);
        iconList.add(mBinding.ivStep4);
        iconList.add(mBinding.ivStep5);
        iconList.add(mBinding.ivStep6);

        //暂停扫描
        if (mBTDevice != null) {
            // Halts any scan the shared device singleton may still be running before this screen
            // starts its own.
            mBTDevice.StopScan();
        }

        // Registered under this class name and removed again in onDestroyView; the bind, out-bind
        // and login replies arrive through these listeners.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, getClass().getName());
        if (mBTDevice != null) {
            mBTDevice.AddListener(mBTListener, getClass().getName());
        }

        // Starts on step 0 with step at -1, so the equality guard in setStep does not skip it.
        setStep(0);
    }

    /**
     * Switches the flow to a step and redraws the step strip and the Next button. Entering step 1
     * or 2 while not scanning starts a scan first; step 1 with rows already listed becomes step 2,
     * and step 2 with no rows falls back to step 1, so "scan finished" is only shown when there is
     * something to pick.
     */
    private void setStep(int stepValue) {
        // Repeating the current step is a no-op, which also keeps the 1/2 redirects below from
        // recursing more than once.
        if (step == stepValue) {
            return;
        }

        // isScan is set before startScan so that startScan's own setStep(1) call on step 2 does
        // not start a second scan.
        if ((stepValue == 1 || stepValue == 2) && !isScan) {
            isScan = true;
            startScan();
        }

        if (stepValue == 1 && !items.isEmpty()) {
            setStep(2);
            return;
        } else if (stepValue == 2 && items.isEmpty()) {
            setStep(1);
            return;
        }
        step = stepValue;
        // Example for step 3: panels 0 to 2 hidden with tick icons, panel 3 shown with a
        // highlighted label, panels 4 and 5 hidden with dimmed labels.
        for (int i = 0; i < stepRootList.size(); i++) {
            if (i == step) {
                stepRootList.get(i).setVisibility(View.VISIBLE);
            } else {
                stepRootList.get(i).setVisibility(View.GONE);
            }
            if (i < step) {
                iconList.get(i).setVisibility(View.VISIBLE);
                iconList.get(i).setImageResource(R.drawable.ixtetec_bind_suc);
            } else if (i == step) {
                // Step 4 is the failure step, so its own icon shows the error mark instead of a
                // highlighted label.
                if (i == 4) {
                    iconList.get(i).setVisibility(View.VISIBLE);
                    iconList.get(i).setImageResource(R.drawable.ixtetec_bind_err);
                } else {
                    iconList.get(i).setVisibility(View.INVISIBLE);
                    textList.get(i).setBackground(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_shape_style_10));
                    textList.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            } else {
                iconList.get(i).setVisibility(View.INVISIBLE);
                textList.get(i).setBackground(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_shape_text_light_10));
                textList.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.text_light));
            }
        }

        // Next is hidden while scanning (1) and while connecting (3); on those steps the flow
        // advances from callbacks, not the button.
        if (step == 1 || step == 3) {
            mBinding.tvNext.setVisibility(View.INVISIBLE);
        } else {
            mBinding.tvNext.setVisibility(View.VISIBLE);
            if (step == 4) {
                mBinding.tvNext.setText("按步骤重试");
            } else if (step == 5) {
                mBinding.tvNext.setText("完成");
            } else {
                // On step 0 Next only works once the checkbox is selected; the checkbox click
                // handler keeps this in sync afterwards.
                if (step == 0) {
                    mBinding.tvNext.setEnabled(mBinding.checkboxImage.isSelected());
                }
                mBinding.tvNext.setText("下一步");
            }
        }
    }

    //绑定失败
    private void bindFail() {
        // Rolls back a failed bind. If the device reports it is logged in, an unbind command is
        // sent first and the cleanup runs in its callback; otherwise the cleanup runs at once.
        // Either way the device is disconnected, the current record is removed from LogicMine and
        // its fields are reset, and the flow ends on step 4.
        boolean isBTLogin = false;
        if (mDeviceInfoData.typeId == 1) {
            isBTLogin = LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        } else if (mDeviceInfoData.typeId == 2) {
            isBTLogin = LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin();
        } else if (mDeviceInfoData.typeId == 3) {
            isBTLogin = LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin();
        }

        if (isBTLogin) {
            //已登录设备，发解绑命令
            BlueToothBase.Callback callback = new BlueToothBase.Callback() {
                @Override
                public void back(int code) {
                    mBTDevice.DisconnectDevice();

                    // The record removed from LogicMine is the same object whose fields are reset
                    // below, marked with unBind set to true.
                    UserDeviceInfo userDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
                    if (userDeviceInfo != null) {
                        LogicMgr.Get(LogicMine.class).removeUserDeviceInfo(userDeviceInfo, false);
                        UserDeviceInfo info = userDeviceInfo;
                        info.power = 0;
                        info.resVersion = -1;
                        info.resId = -1;
                        info.devName = "";
                        info.devNo = "";
                        info.devBT = "";
                        info.mfName = "";
                        info.swRev = "";
                        info.swId = "";
                        info.moduleNum = "";
                        info.sn = "";
                        info.unBind = true;
                    }

                    setStep(4);
                }
            };
            // Only type ids 1, 2 and 3 send an unbind; for any other id the callback never runs
            // and the flow stays where it is.
            if (mDeviceInfoData.typeId == 1) {
                BTBind.GetInstance().SendUnbind(callback);
            } else if (mDeviceInfoData.typeId == 2) {
                BTRSBind.GetInstance().SendUnbind(callback);
            } else if (mDeviceInfoData.typeId == 3) {
                BTFRBind.GetInstance().SendUnbind(callback);
            }
        } else {
            // Same cleanup as the callback above, run directly because no unbind command is
            // needed.
            mBTDevice.DisconnectDevice();

            UserDeviceInfo userDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            if (userDeviceInfo != null) {
                LogicMgr.Get(LogicMine.class).removeUserDeviceInfo(userDeviceInfo, false);
                UserDeviceInfo info = userDeviceInfo;
                info.power = 0;
                info.resVersion = -1;
                info.resId = -1;
                info.devName = "";
                info.devNo = "";
                info.devBT = "";
                info.mfName = "";
                info.swRev = "";
                info.swId = "";
                info.moduleNum = "";
                info.sn = "";
                info.unBind = true;
            }
            setStep(4);
        }
    }

    /**
     * Returns true when Bluetooth is on. Otherwise it calls openBlueTooth and moves back to step
     * 0; the flow then continues through OnBluetoothEnable once Bluetooth comes on.
     */
    private boolean checkBluetooth() {
        if (BluetoothPermissionUtil.checkBlueTooth(mContext)) {
            return true;
        }
        BluetoothPermissionUtil.openBlueTooth(mContext);
        setStep(0);

        return false;
    }

    /**
     * Returns true when location services are on. Otherwise it shows a bottom dialog that either
     * opens the location settings or leaves the screen, and returns false.
     */
    private boolean checkLocationEnable() {
        if (PermissionUtil.checkLocationEnable(mContext)) {
            return true;
        }

        // Guards against stacking a second location dialog when scanning is retried while the
        // first is still open.
        if (mLocationDialog != null && mLocationDialog.isShowing()) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        DialogConfirm dialog = new DialogConfirm(mContext, this,
                mContext.getResources().getString(R.string.ixtetec_device_location_open_title),
                mContext.getResources().getString(R.string.ixtetec_device_location_open_content), null);
        builder.setView(dialog);
        mLocationDialog = builder.create();
        // Touching outside does not close it, so the user must choose one of the two buttons.
        mLocationDialog.setCanceledOnTouchOutside(false);
        mLocationDialog.getWindow().setGravity(Gravity.BOTTOM);
        mLocationDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        mLocationDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.SetCallback(new DialogConfirm.Callback() {
            @Override
            public void OnConfirm() {
                PermissionUtil.gotoLocationSetting(mContext);
                mLocationDialog.dismiss();
            }

            @Override
            public void OnCancel() {
                goBack();
                mLocationDialog.dismiss();
            }
        });
        mLocationDialog.show();

        return false;
    }

    /**
     * Called when the device reports a successful bind. When a BindDeviceListener is set, the
     * device id and Bluetooth address are handed to it and the outcome comes back through
     * onBindCallback; otherwise success is shown at 100% and the flow moves to step 5.
     */
    public void OnBindDevice() {
        BindDeviceListener listener = LogicMgr.Get(LogicMine.class).getBindListener();
        if (listener != null) {
            UserDeviceInfo userDeviceInfo = LogicMgr.Get(LogicMine.class).getCurUserDeviceInfo();
            // With a listener but no current device record, nothing happens and the flow stays on
            // step 3.
            if (userDeviceInfo != null) {
                UserDevice userDevice = new UserDevice();
                userDevice.devId = userDeviceInfo.devId;
                userDevice.devBT = userDeviceInfo.devBT;
                listener.onBindDevice(userDevice);
            }
        } else {
            mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_bind_success));
            mBinding.linkProgressView.setProgress(100);

            // Set before the delayed step change so that the disconnect that may follow a finished
            // bind does not show an error.
            isClose = true;

            // The 200 ms delay lets the 100% progress and success text show before the step strip
            // changes.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStep(5);
                }
            }, 200);
        }
    }

    /**
     * Reached when the handring reports it is bound to another account (OnBTBind code 3).
     * Confirming sends an out-bind request; cancelling disconnects and goes back to scanning on
     * step 1.
     */
    public void OutBindDevice() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = DialogConfirm.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_content,
                R.string.ixtetec_outbind_confirm, R.string.ixtetec_outbind_cancel, -1, new DialogConfirm.Callback() {
                    @Override
                    public void OnConfirm() {
                        mDialog = null;
                        SendOutBind();
                    }

                    @Override
                    public void OnCancel() {
                        mDialog = null;
                        if (mBTDevice != null) {
                            mBTDevice.DisconnectDevice();
                        }
                        setStep(1);
                    }
                });
    }

    /**
     * Hides the soft keyboard for the given view's window and returns the manager's result, or
     * false when no input manager is available.
     */
    public Boolean hideInputMethod(View editText) {
        InputMethodManager input = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Boolean isOpen = false;
        if (input != null) {
            isOpen = input.hideSoftInputFromWindow(
                    editText.getWindowToken(), 0);// 隐藏键盘
        }

        return isOpen;
    }

    /**
     * Shows a four-box code dialog after the device accepts an out-bind request. Boxes advance
     * focus as digits are typed and step back on delete. Confirm turns the four numbers into bytes
     * and sends them as the out-bind check code; cancel disconnects and returns to step 1.
     */
    private void ShowEditCodeDialog() {
        View v_edit_code = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_edit_code_four, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(v_edit_code);
        final AlertDialog dialog = builder.create();
        // Not cancelable, so only the cancel and confirm buttons can close it and each of them
        // clears mDialog.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        final EditText mViewEditText1 = v_edit_code.findViewById(R.id.edit_1);
        final EditText mViewEditText2 = v_edit_code.findViewById(R.id.edit_2);
        final EditText mViewEditText3 = v_edit_code.findViewById(R.id.edit_3);
        final EditText mViewEditText4 = v_edit_code.findViewById(R.id.edit_4);
        TextView dialog_confirm_title = v_edit_code.findViewById(R.id.dialog_confirm_title);
        TextView cancel = v_edit_code.findViewById(R.id.cancel);
        TextView confirm = v_edit_code.findViewById(R.id.confirm);

        // One-element array so the inner listeners can share and change the index of the box that
        // has focus.
        final int[] index = {0};
        final Map<Integer, EditText> map = new HashMap<>();
        map.put(0, mViewEditText1);
        map.put(1, mViewEditText2);
        map.put(2, mViewEditText3);
        map.put(3, mViewEditText4);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing a box also triggers this watcher; an empty result must not move focus.
                if (String.valueOf(s).equals("")) {
                    return;
                }

                // The last box (index 3) has nowhere to move, so the keyboard is hidden instead.
                if (index[0] == 3) {
                    EditText key = map.get(index[0]);
                    hideInputMethod(key);
                } else {
                    index[0] = index[0] + 1;
                    EditText key = map.get(index[0]);
                    key.setSelection(key.getText().length());
                    key.requestFocus();
                }
            }
        };

        View.OnKeyListener pressedDeleteKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否为删除键
                //判断按下删除键
                if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Delete on an empty box clears the box before it and moves focus back; delete
                    // on a box with text is left to the EditText itself.
                    EditText key = map.get(index[0]);
                    if (key.getText().length() <= 0 && index[0] > 0) {
                        index[0] = index[0] - 1;
                        key = map.get(index[0]);
                        key.setText("");
                        key.setSelection(key.getText().length());
                        key.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        };

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps index in step with the box the user taps, so typing and deleting act
                // relative to it.
                int id = v.getId();
                if (id == R.id.edit_1) {
                    index[0] = 0;
                } else if (id == R.id.edit_2) {
                    index[0] = 1;
                } else if (id == R.id.edit_3) {
                    index[0] = 2;
                } else if (id == R.id.edit_4) {
                    index[0] = 3;
                }
            }
        };

        mViewEditText1.addTextChangedListener(textWatcher);
        mViewEditText1.setOnFocusChangeListener(focusChangeListener);
        mViewEditText1.setOnKeyListener(pressedDeleteKeyListener);

        mViewEditText2.addTextChangedListener(textWatcher);
        mViewEditText2.setOnFocusChangeListener(focusChangeListener);
        mViewEditText2.setOnKeyListener(pressedDeleteKeyListener);

        mViewEditText3.addTextChangedListener(textWatcher);
        mViewEditText3.setOnFocusChangeListener(focusChangeListener);
        mViewEditText3.setOnKeyListener(pressedDeleteKeyListener);

        mViewEditText4.addTextChangedListener(textWatcher);
        mViewEditText4.setOnFocusChangeListener(focusChangeListener);
        mViewEditText4.setOnKeyListener(pressedDeleteKeyListener);

        // The title names device type 1 when no device data was passed, otherwise the passed
        // device's description.
        DeviceTypeData deviceTypeData = LogicMgr.Get(LogicMine.class).GetDeviceTypeData(1);
        String name = "";
        if (mDeviceInfoData == null) {
            name = deviceTypeData.name;
        } else {
            name = mDeviceInfoData.desc;
        }
        dialog_confirm_title.setText(String.format(getResources().getString(R.string.ixtetec_device_bind_code_title), name));

        mViewEditText1.setSelection(mViewEditText1.getText().length());
        mViewEditText1.setFocusableInTouchMode(true);
        mViewEditText1.requestFocus();
        // Keeps the soft keyboard open as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        cancel.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mDialog = null;
                dialog.dismiss();
                if (mBTDevice != null) {
                    mBTDevice.DisconnectDevice();
                }
                setStep(1);
            }
        });
        confirm.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mDialog = null;
                dialog.dismiss();

                // Each box is parsed as an integer and narrowed to one byte, so 7 becomes byte 7
                // and 300 wraps to 44. new String(bytes) then decodes these raw bytes with the
                // platform default charset, so the entry 1, 2, 3, 4 sends the characters with
                // codes 1 to 4, not the text "1234".
                byte[] bytes = new byte[4];
                try {
                    bytes[0] = (byte) Integer.valueOf(String.valueOf(mViewEditText1.getText())).intValue();
                    bytes[1] = (byte) Integer.valueOf(String.valueOf(mViewEditText2.getText())).intValue();
                    bytes[2] = (byte) Integer.valueOf(String.valueOf(mViewEditText3.getText())).intValue();
                    bytes[3] = (byte) Integer.valueOf(String.valueOf(mViewEditText4.getText())).intValue();
                    SendOutBindCode(new String(bytes));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_outbind_fail));
                    if (mBTDevice != null) {
                        mBTDevice.DisconnectDevice();
                    }
                    setStep(4);
                }
            }
        });

        // Registers this dialog in the shared slot, dismissing any dialog that was already open.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Sends the out-bind check code to the device. A non-zero send result shows the out-bind
     * failure dialog unless the screen is closing; the real outcome arrives later through
     * OnBTOutBindCheck.
     */
    private void SendOutBindCode(String code) {
        mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_outbind_outbinding));

        final BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code != 0) {
                    if (!isClose) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new DialogTips.Callback() {
                            @Override
                            public void OnConfirm() {
                                mDialog = null;
                                if (mBTDevice != null) {
                                    mBTDevice.DisconnectDevice();
                                }
                                setStep(4);
                            }
                        });
                    }
                }
            }
        };
        // Only type id 1 (handring) sends the check; for other types the callback never runs.
        if (mDeviceInfoData.typeId == 1) {
            BTBind.GetInstance().SendOutBindCheck(code, callback);
        }
    }

    /**
     * Asks the handring to release its binding to the other account, identified by the MD5 of this
     * user's id. A sent request starts the 20-second out-bind countdown at 40% progress; a failed
     * send shows the out-bind failure dialog.
     */
    private void SendOutBind() {
        String userId = LogicMgr.Get(LogicMine.class).getUserId();
        mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_outbind_outbinding));

        // Set before sending so the countdown and OnBTOutBind know an out-bind reply is expected;
        // cleared again if the send fails.
        isWaitOutBind = true;
        BTBind.GetInstance().SendOutBind(StringUtil.MD5(String.valueOf(userId)), new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code != 0) {
                    isWaitOutBind = false;
                    if (!isClose) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new DialogTips.Callback() {
                            @Override
                            public void OnConfirm() {
                                mDialog = null;
                                if (mBTDevice != null) {
                                    mBTDevice.DisconnectDevice();
                                }
                                setStep(4);
                            }
                        });
                    }
                } else {
                    outBindCountDown = 20;
                    mBinding.tvBindText.setText(String.format(mContext.getResources().getString(R.string.ixtetec_outbind_countdown), outBindCountDown));
                    mBinding.linkProgressView.setProgress(40);
                    mHandler.postDelayed(mOutBindRunnable, 1000);
                }
            }
        });
    }

    /**
     * Sends the bind request, carrying the MD5 of this user's id, to the device type's bind
     * helper. A sent request starts the 20-second bind countdown; a failed send shows the bind
     * failure dialog unless the screen is closing. The device's answer arrives later through
     * OnBTBind or OnBTLogin and then OnDeviceBindChange.
     */
    private void SendBind() {
        String userId = LogicMgr.Get(LogicMine.class).getUserId();

        // Set before sending so a reply arriving during the send is still accepted by
        // OnDeviceBindChange.
        isWaitBind = true;
        BlueToothBase.Callback callback = new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                if (code != 0) {
                    isWaitBind = false;
                    if (!isClose) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, new DialogTips.Callback() {
                            @Override
                            public void OnConfirm() {
                                mDialog = null;
                                if (mBTDevice != null) {
                                    mBTDevice.DisconnectDevice();
                                }
                                setStep(4);
                            }
                        });
                    }
                } else {
                    // The countdown is only started once the request is out; OnBTBind and
                    // OnBTLogin cancel it when the device answers.
                    bindCountDown = 20;
                    mBinding.tvBindText.setText(String.format(mContext.getResources().getString(R.string.ixtetec_bind_countdown), bindCountDown));
                    mHandler.postDelayed(mBindRunnable, 1000);
                }
            }
        };
        // Any type id other than 1, 2 or 3 sends nothing, leaving isWaitBind true with no
        // countdown running.
        if (mDeviceInfoData.typeId == 1) {
            BTBind.GetInstance().SendBind(StringUtil.MD5(String.valueOf(userId)), callback);
        } else if (mDeviceInfoData.typeId == 2) {
            BTRSBind.GetInstance().SendBind(StringUtil.MD5(String.valueOf(userId)), callback);
        } else if (mDeviceInfoData.typeId == 3) {
            BTFRBind.GetInstance().SendBind(StringUtil.MD5(String.valueOf(userId)), callback);
        }
    }

    /**
     * Starts a scan after location permission and location services are confirmed. It clears the
     * listed rows, starts the device scan, and replaces the refresh timer with one that first runs
     * after one second and then every three seconds.
     */
    public void startScan() {
        if (!PermissionUtil.checkLocationPermission(mContext, false)) {
            // When permission is missing the scan is retried from the result callback; any denied
            // permission leaves the screen instead.
            PermissionUtil.requestLocationPermission(mContext, new PermissionUtil.OnPermissionsResultI() {
                @Override
                public void onResult(boolean[] granteds) {
                    for (boolean granted : granteds) {
                        if (!granted) {
                            goBack();
                            return;
                        }
                    }
                    startScan();
                }
            }, false);
            return;
        }

        // With location services off, the dialog from checkLocationEnable is shown and the scan is
        // not started; onResume retries it while isScan is still true.
        if (!PermissionUtil.checkLocationEnable(mContext)) {
            checkLocationEnable();
            return;
        }

        // Rows are removed from the end so the list and the container's children stay in the same
        // order.
        while (!items.isEmpty()) {
            UIDeviceFind view = items.remove(items.size() - 1);
            if (view != null) {
                mBinding.bluetoothsearchDevices.removeView(view);
            }
        }

        // With the list now empty, "scan finished" no longer applies, so the strip goes back to
        // "scanning".
        if (step == 2) {
            setStep(1);
        }

        ShowAnimation();
        if (mBTDevice != null) {
            // A very long duration makes the scan effectively run until stopScan or StopScan ends
            // it.
            mBTDevice.StartScan(999999999L);
        }

        if (mUpdateDevicesTimer != null) {
            mUpdateDevicesTimer.cancel();
            mUpdateDevicesTimer = null;
        }

        mUpdateDevicesTimer = new Timer();
        mUpdateDevicesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: the results are copied and sorted here, and all view
                // work is handed to the main-thread Handler below.
                final ArrayList<BlueToothBase.LeDeviceInfo> devices = new ArrayList<>();
                if (mBTDevice != null) {
                    devices.addAll(mBTDevice.GetDevices());
                }
                //按信号强度从强到弱排序
                Collections.sort(devices, new Comparator<BlueToothBase.LeDeviceInfo>() {
                    @Override
                    public int compare(BlueToothBase.LeDeviceInfo lhs, BlueToothBase.LeDeviceInfo rhs) {
                        // Arguments are reversed so the strongest signal comes first, e.g. -40 is
                        // placed before -60.
                        return Integer.compare(rhs.rssi, lhs.rssi);
                    }
                });

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        for (BlueToothBase.LeDeviceInfo device : devices) {
                            // Only devices seen within the last 20 seconds and with RSSI of -65 or
                            // stronger are listed, so -70 is skipped while -65 is kept. count is
                            // the number of rows filled so far.
                            if (System.currentTimeMillis() - device.updateTime <= 20000) {
                                if (device.rssi < -65) {
                                    continue;
                                }
                                // Rows are reused by position: an existing row is refreshed with
                                // the new device and a new row is only created when the list is
                                // shorter than the matches.
                                if (items.size() <= count) {
                                    UIDeviceFind view = new UIDeviceFind(mContext, FragmentBlueToothSearch.this, device, mDeviceInfoData, new UIDeviceFind.Listener() {
                                        @Override
                                        public void onClick(BlueToothBase.LeDeviceInfo device) {
                                            if (null == device) {
                                                return;
                                            }

                                            // Binding needs the network, so without it only a tip
                                            // is shown and the scan keeps running.
                                            if (!NetworkUtil.checkNetWork(mContext)) {
                                                DialogTips.ShowDialog(mContext, R.string.ixtetec_network_err_title, R.string.ixtetec_network_err_content, -1, new DialogTips.Callback() {
                                                    @Override
                                                    public void OnConfirm() {
                                                    }
                                                });
                                                return;
                                            }

                                            //连接设备
                                            setStep(3);
                                            mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_bind_binding));
                                            mBinding.linkProgressView.setProgress(0);
                                            // Connecting goes to the type singleton directly; its
                                            // result arrives in OnConnectComplete, which then
                                            // calls SendBind.
                                            if (mDeviceInfoData.typeId == 1) {
                                                BlueToothHandring.GetInstance().ConnectDevice(device);
                                            } else if (mDeviceInfoData.typeId == 2) {
                                                BlueToothRunSprite.GetInstance().ConnectDevice(device);
                                            } else if (mDeviceInfoData.typeId == 3) {
                                                BlueToothFitnessRing.GetInstance().ConnectDevice(device);
                                            }

                                            // Stops scanning and clears isScan, so a later return
                                            // to step 1 starts a fresh scan.
                                            BeginBindDevice();
                                        }
                                    });
                                    items.add(view);
                                    mBinding.bluetoothsearchDevices.addView(view);
                                } else {
                                    // Refresh updates the row in place, keeping its click
                                    // listener.
                                    items.get(count).Refresh(device);
                                }
                                count++;
                            }
                        }

                        // Only the last row is removed per refresh, so when several devices drop
                        // out at once the extra rows disappear over successive ticks.
                        if (count < items.size()) {
                            //移除多余的设备项
                            UIDeviceFind view = items.remove(items.size() - 1);
                            if (view != null) {
                                mBinding.bluetoothsearchDevices.removeView(view);
                            }
                        }

                        // The first listed device moves the strip from "scanning" to "scan
                        // finished".
                        if (!items.isEmpty() && step == 1) {
                            setStep(2);
                        }
                    }
                });
            }
        }, 1000, 3000);
    }

    /**
     * Stops the device scan and the refresh timer but leaves isScan unchanged, so onPause followed
     * by onResume resumes scanning.
     */
    public void stopScan() {
        CloseAnimation();

        if (mBTDevice != null) {
            mBTDevice.StopScan();
        }
        if (mUpdateDevicesTimer != null) {
            mUpdateDevicesTimer.cancel();
            mUpdateDevicesTimer = null;
        }
    }

    public void BeginBindDevice() {
        stopScan();
        isScan = false;
    }

    private void ShowAnimation() {
    }


    private void CloseAnimation() {
    }

    /**
     * 水波纹样式
     */
    private AnimationSet initAnimationSet() {
        // Builds an endlessly repeating 2.4-second animation that grows a view from nothing to
        // twice its size around its centre while fading it from opaque to transparent.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(0, 2.0f, 0, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(2400);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(2400);
        aa.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(aa);
        return animationSet;
    }


    /**
     * Receives connection and Bluetooth state events from the device singleton; a successful
     * connect starts the bind, a lost link during binding ends it, and Bluetooth being switched on
     * or off moves the flow between steps.
     */
    private final BlueToothBase.Listener mBTListener = new BlueToothBase.Listener() {
        @Override
        public void OnConnectComplete(int code) {
            // A failed connect shows the connect failure dialog and ends on step 4 once it is
            // confirmed.
            if (code != 0) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_connect_fail, -1, new DialogTips.Callback() {
                    @Override
                    public void OnConfirm() {
                        mDialog = null;
                        setStep(4);
                    }
                });
            } else {
                // 30% marks a live connection; the bind request goes out right away.
                mBinding.linkProgressView.setProgress(30);

                SendBind();
            }
        }

        @Override
        public void OnDisconnect() {
            // Only a disconnect during binding (step 3) counts as a failure; disconnects after
            // success, on leaving or while scanning are ignored.
            if (!isClose && !isScan && step == 3) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_disconnect, -1, new DialogTips.Callback() {
                    @Override
                    public void OnConfirm() {
                        mDialog = null;
                        setStep(4);
                    }
                });

                // Cancels both countdowns and waits so no timeout dialog follows the disconnect
                // dialog.
                isWaitBind = false;
                isWaitOutBind = false;
                mHandler.removeCallbacks(mBindRunnable);
                mHandler.removeCallbacks(mOutBindRunnable);
            }
        }

        @Override
        public void OnBluetoothEnable(boolean enable) {
            // When Bluetooth comes back on, a running scan is restarted, and once the user has
            // left step 0 the flow moves to scanning.
            if (enable) {
                if (isScan) {
                    startScan();
                }
                if (!isStep0) {
                    setStep(1);
                }
            } else {
                // Bluetooth switched off sends the flow back to step 0.
                checkBluetooth();
            }
        }
    };

    /**
     * Bind replies from the run sprite. Code 0 means accepted and the flow waits for
     * OnDeviceBindChange; code 3 asks whether to bind anyway; code 2 is low power; any other code
     * is a failure. The countdown is stopped in every case.
     */
    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
        @Override
        public void OnBTLogin(int code) {
            mHandler.removeCallbacks(mBindRunnable);
            if (code == 0) {
                mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_bind_updatebind));
                mBinding.linkProgressView.setProgress(75);
            } else if (code == 3) {
                // Confirming resends the same bind request; cancelling disconnects and returns to
                // scanning.
                isWaitBind = false;
                DialogConfirm.ShowDialog(mContext, R.string.ixtetec_connect_dis_des, R.string.ixtetec_connect_unbind_runspirit, 3, new DialogConfirm.Callback() {
                    @Override
                    public void OnConfirm() {
                        SendBind();
                    }

                    @Override
                    public void OnCancel() {
                        mDialog = null;
                        mBTDevice.DisconnectDevice();
                        setStep(1);
                    }
                });
            } else if (code == 2) {
                // Low power sends the user back to scanning on step 1 rather than to the failure
                // step.
                if (isWaitBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_power_low, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            if (mBTDevice != null) {
                                mBTDevice.DisconnectDevice();
                            }
                            setStep(1);
                        }
                    });
                }
                isWaitBind = false;
            } else {
                // Any other code is a generic bind failure, shown only while a reply is still
                // expected.
                if (isWaitBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            mBTDevice.DisconnectDevice();
                            setStep(4);
                        }
                    });
                }
                isWaitBind = false;
            }
        }
    };

    /**
     * Bind replies from the fitness ring, handled as the run sprite's.
     */
    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {
        @Override
        public void OnBTLogin(int result) {
            mRunSpiritListener.OnBTLogin(result);
        }
    };

    /**
     * Account-side replies: the result of an external bind listener, the device's bind status, and
     * the handring's bind, out-bind and out-bind-check results.
     */
    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void onBindCallback(boolean b) {
            // The outcome of an external BindDeviceListener after OnBindDevice: success leaves the
            // screen, failure rolls back through bindFail.
            if (b) {
                goBack();
            } else {
                bindFail();
            }
        }

        @Override
        public void OnDeviceBindChange(int code, String msg) {
            // Handled once per bind request: unexpected events are ignored and the flag is cleared
            // before the result is checked.
            if (!isWaitBind) {
                return;
            }
            isWaitBind = false;

            // Success requires both a zero code and the type's logic reporting that a device is
            // now bound; an unknown type id leaves the event unhandled.
            boolean isSuc = false;
            if (mDeviceInfoData.typeId == 1) {
                isSuc = LogicMgr.Get(LogicMine.class).IsBindHandring();
            } else if (mDeviceInfoData.typeId == 2) {
                isSuc = LogicMgr.Get(LogicRunSpirit.class).IsBindDev();
            } else if (mDeviceInfoData.typeId == 3) {
                isSuc = LogicMgr.Get(LogicFitnessRing.class).IsBindDev();
            } else {
                return;
            }

            // A failure here shows the update-failed dialog and only rolls back through bindFail
            // after it is confirmed.
            if (code == 0 && isSuc) {
                OnBindDevice();
            } else {
                //绑定失败
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_updatefail, -1, new DialogTips.Callback() {
                    @Override
                    public void OnConfirm() {
                        mDialog = null;
                        bindFail();
                    }
                });
            }
        }

        @Override
        public void OnBTBind(int code) {
            // Any handring bind reply stops the bind countdown; isWaitBind stays true on code 0 so
            // the following OnDeviceBindChange is accepted.
            mHandler.removeCallbacks(mBindRunnable);

            if (code == 0) {
                mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_bind_updatebind));
                mBinding.linkProgressView.setProgress(75);
            } else if (code == 3) {
                // Code 3 means the handring is bound elsewhere; the bind wait ends and the
                // out-bind confirmation takes over.
                isWaitBind = false;

                OutBindDevice();
            } else if (code == 2) {
                if (isWaitBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_power_low, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            if (mBTDevice != null) {
                                mBTDevice.DisconnectDevice();
                            }
                            setStep(1);
                        }
                    });
                }
                isWaitBind = false;
            } else {
                if (isWaitBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            mBTDevice.DisconnectDevice();
                            setStep(4);
                        }
                    });
                }
                isWaitBind = false;
            }
        }

        @Override
        public void OnBTOutBind(int code) {
            // Any out-bind reply stops the out-bind countdown.
            mHandler.removeCallbacks(mOutBindRunnable);

            // Code 0 means the device accepted the out-bind request and now expects the
            // four-number check code.
            if (code == 0) {
                isWaitOutBind = false;

                ShowEditCodeDialog();
            } else {
                if (isWaitOutBind) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new DialogTips.Callback() {
                        @Override
                        public void OnConfirm() {
                            mDialog = null;
                            mBTDevice.DisconnectDevice();
                            setStep(4);
                        }
                    });
                }
                isWaitOutBind = false;
            }
        }

        @Override
        public void OnBTOutBindCheck(int code) {
            // A correct code is confirmed by the device; the flow continues at 60% by sending the
            // normal bind request again.
            if (code == 0) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mBinding.tvBindText.setText(mContext.getResources().getString(R.string.ixtetec_bind_binding));
                mBinding.linkProgressView.setProgress(60);

                SendBind();
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = DialogTips.ShowDialog(mContext, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new DialogTips.Callback() {
                    @Override
                    public void OnConfirm() {
                        mDialog = null;
                        mBTDevice.DisconnectDevice();
                        setStep(4);
                    }
                });
            }
        }
    };

    /**
     * Location-services prompt kept separate from mDialog so that checkLocationEnable can tell
     * whether it is already on screen.
     */
    private AlertDialog mLocationDialog;

    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            // Marked as closing before leaving so the disconnect and failure callbacks that may
            // follow stay silent.
            isClose = true;
            goBack();
        }

        @Override
        public void onClickItem(View view) {

        }
    };

    private final OnStandardClick OnNext = new OnStandardClick() {
        public void click(View view) {
            // Next on step 0 records that the user has moved on, then scans only if Bluetooth is
            // already on; otherwise OnBluetoothEnable moves on later.
            if (step == 0) {
                isStep0 = false;
                if (checkBluetooth()) {
                    setStep(1);
                }
            } else if (step == 2) {
                // On step 2 the flow only advances by tapping a device row, so Next just shows a
                // tip.
                TipsUtil.show(mContext, "请选中一个设备");
            } else if (step == 4) {
                // Retry from failure restarts scanning, because BeginBindDevice cleared isScan.
                setStep(1);
            } else if (step == 5) {
                goBack();
            }
        }
    };

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checkbox image and its label share this handler; its selected state is what
            // enables Next on step 0.
            mBinding.checkboxImage.setSelected(!mBinding.checkboxImage.isSelected());
            mBinding.tvNext.setEnabled(mBinding.checkboxImage.isSelected());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the scan that onPause stopped, re-checking permission and location services on
        // the way.
        if (isScan) {
            startScan();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scan and the refresh timer while the screen is not visible.
        if (isScan) {
            stopScan();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in init, so callbacks after the view is gone do not reach
        // these bindings and dialogs.
        CloseAnimation();
        if (mBTDevice != null) {
            mBTDevice.StopScan();
            mBTDevice.RemoveListener(mBTListener);
        }
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
        mHandler.removeCallbacks(mBindRunnable);
        mHandler.removeCallbacks(mOutBindRunnable);
        // Dismisses whichever dialog is in the shared slot so it does not outlive the view.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        super.onDestroyView();
    }
}
