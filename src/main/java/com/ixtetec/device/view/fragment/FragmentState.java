/*
 * Shows a status screen for a bound wearable (hand ring, run spirit or fitness ring): a header
 * with a device circle, icon and title above a scrollable column of data panels. init registers
 * the fragment with three logic managers and three Bluetooth singletons. Their callbacks set the
 * shared flags mIsDevConnecting, mIsDevUpdate and mIsDevLogin, which ShowBindDevice and
 * EndCircelAni check before touching the header. onGlobalLayout records the header views' original
 * bounds. The scroll listener shifts and scales the header from those records and arms a data sync
 * when the list is pulled far enough down. A repeating main-thread task keeps hand ring sync open
 * while the fragment is visible.
 */
package com.ixtetec.device.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.fitnessring.BTFRSport;
import com.ixtetec.bluetooth.handring.BTSport;
import com.ixtetec.bluetooth.runspirit.BTRSSport;
import com.ixtetec.bluetooth.utils.BluetoothPermissionUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.LogicState;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIDeviceBind;
import com.ixtetec.device.view.ui.UIHeartRate;
import com.ixtetec.device.view.ui.UISleep;
import com.ixtetec.device.view.ui.UIStateRecord;
import com.ixtetec.device.view.ui.UIStateStep;
import com.ixtetec.device.view.ui.UITemperature;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.fragment.FragmentOnResult;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.PermissionUtil;
import com.ixtetec.framework.view.TDScrollView;

import java.util.ArrayList;

public class FragmentState extends BaseFragment {
    private RelativeLayout mViewRoot;
    private LinearLayout mViewStateContent1;
    private LinearLayout mViewStateContent2;
    private LinearLayout mViewStateContent3;
    private TDScrollView mViewScroll;
    private RelativeLayout mViewHead;
    private View mViewTop;
    private RelativeLayout mViewHeadInfo;
    private TextView mViewHeadTitle;
    private View mViewBtnStepInfo;
    private RelativeLayout mViewTitleRoot;
    private ImageView mViewCircel;
    private ImageView mViewHandringIcon;
    private TextView mViewTitle;
    private TextView mViewSyncTitle;
    private ImageView mViewPic;
    private ImageView mViewBtnBack;

    private UITemperature mViewTemperature;

    /**
     * Bound to the main looper, so mSyncStepData and its reposting run on the UI thread.
     * onHiddenChanged removes the pending task when the fragment is hidden.
     */
    private final Handler mHandle = new Handler(Looper.getMainLooper());
    /**
     * Re-sends the open-sync command to the hand ring every 9000 ms and reposts itself only while
     * a hand ring is bound. Once the hand ring is unbound, the next run does not repost and the
     * loop stops by itself. init, OnBTLogin and onHiddenChanged remove the pending run before
     * each postDelayed, so one chain runs.
     */
    private final Runnable mSyncStepData = new Runnable() {
        @Override
        public void run() {
            if(LogicMgr.Get(LogicMine.class).IsBindHandring()) { //是否绑定手环
                BTSport.GetInstance().SendOpenSync(true, null);
                mHandle.postDelayed(mSyncStepData, 9000);
            }
        }
    };

    /**
     * Steps run in a fixed order. The layout is inflated first, then findView, because init uses
     * the looked-up views. The location check comes next and may open a dialog. 300 ms later, each
     * bound device type asks its logic manager to log in; unbound types are skipped.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_state, null);
        findView();
        init();
        checkLocationAndConnectDevice();
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(LogicMgr.Get(LogicMine.class).IsBindHandring()) //是否绑定手环
                    LogicMgr.Get(LogicMine.class).LoginDevice();
                if(LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) //是否绑定跑步精灵
                    LogicMgr.Get(LogicRunSpirit.class).LoginDevice();
                if(LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) //是否绑定超级运动手环
                    LogicMgr.Get(LogicFitnessRing.class).LoginDevice();
            }
        }, 300);
        return mView;
    }

    /**
     * Looks up every header and content view of the inflated layout into fields. Each id must
     * exist in ixtetec_fragment_state, or the later calls on that field throw.
     */
    private void findView() {
        mViewRoot = (RelativeLayout) mView.findViewById(R.id.state_root);
        mViewStateContent1 = (LinearLayout) mView.findViewById(R.id.state_content1);
        mViewStateContent2 = (LinearLayout) mView.findViewById(R.id.state_content2);
        mViewStateContent3 = (LinearLayout) mView.findViewById(R.id.state_content3);
        mViewScroll = (TDScrollView) mView.findViewById(R.id.state_scroll);
        mViewHead = (RelativeLayout) mView.findViewById(R.id.state_head);
        mViewHeadInfo = (RelativeLayout) mView.findViewById(R.id.state_handring_info);
        mViewHeadTitle = (TextView) mView.findViewById(R.id.state_head_title);
        mViewBtnStepInfo = mView.findViewById(R.id.state_btn_stepinfo);
        mViewTitleRoot = (RelativeLayout) mView.findViewById(R.id.state_title_root);
        mViewCircel = (ImageView) mView.findViewById(R.id.state_circel);
        mViewHandringIcon = (ImageView) mView.findViewById(R.id.state_heandring_icon);
        mViewTitle = (TextView) mView.findViewById(R.id.state_title);
        mViewSyncTitle = (TextView) mView.findViewById(R.id.state_title_sync);
        mViewPic = (ImageView) mView.findViewById(R.id.state_pic);
        mViewTop = mView.findViewById(R.id.state_top);
        mViewBtnBack = (ImageView) mView.findViewById(R.id.head_back);
    }

    //记录位置
    private final Rect mPicOrigRect = new Rect();
    /**
     * Original bounds and layout params of the header views, filled by onGlobalLayout, which
     * replaces the zero-sized params. The scroll handler computes every offset from these values,
     * so it relies on onGlobalLayout having run first.
     */
    private RelativeLayout.LayoutParams mPicOrigLayout = new RelativeLayout.LayoutParams(0, 0);
    private final Rect mInfoOrigRect = new Rect();
    private RelativeLayout.LayoutParams mInfoOrigLayout = new RelativeLayout.LayoutParams(0, 0);
    private final Rect mCircleOrigRect = new Rect();
    private RelativeLayout.LayoutParams mCircleOrigLayout = new RelativeLayout.LayoutParams(0, 0);
    private final Rect mIconOrigRect = new Rect();
    private RelativeLayout.LayoutParams mIconOrigLayout = new RelativeLayout.LayoutParams(0, 0);
    private final Rect mTitleOrigRect = new Rect();
    private RelativeLayout.LayoutParams mTitleOrigLayout = new RelativeLayout.LayoutParams(0, 0);
    private boolean mIsDevLogin = false;  //登陆
    /**
     * While true, ShowBindDevice and EndCircelAni return without changes, so the connecting title
     * and spinning circle stay. A connect, login, find or bind callback clears it.
     */
    private boolean mIsDevConnecting = false; //是否连接中
    private boolean mIsLayoutInit = false;
    /**
     * Has the same blocking effect as mIsDevConnecting while an update runs. UpdateStateChange
     * sets and clears it.
     */
    private boolean mIsDevUpdate = false; //是否升级中
    /**
     * Set once the bind panel has been handled. See the unbound branch of ShowBindDevice for how
     * it changes what later calls do.
     */
    private boolean mIsShowBind = false;

    /**
     * Runs once layout is done. It first sizes mViewTop to the status bar height so the header
     * starts below the bar. It then snapshots the positions and params of the picture, info,
     * circle, icon and title root. Margins are copied onto the saved params because the scroll
     * handler writes topMargin relative to them.
     */
    protected void onGlobalLayout() { //UI加载完成
        super.onGlobalLayout();
        ViewGroup.LayoutParams topLp = mViewTop.getLayoutParams();
        if(topLp == null) {
            topLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.statusBarHeight);
            mViewTop.setLayoutParams(topLp);
        } else {
            topLp.height = DisplayUtil.statusBarHeight;
        }
        // Changing height on params that are already attached does not by itself trigger a new
        // layout pass.
        mViewTop.requestLayout();
        mIsLayoutInit = true;
        mPicOrigRect.set(mViewPic.getLeft(), mViewPic.getTop(), mViewPic.getRight(), mViewPic.getBottom());
        mPicOrigLayout = new RelativeLayout.LayoutParams(mViewPic.getLayoutParams());
        mInfoOrigRect.set(mViewHeadInfo.getLeft(), mViewHeadInfo.getTop(), mViewHeadInfo.getRight(), mViewHeadInfo.getBottom());
        mInfoOrigLayout = new RelativeLayout.LayoutParams(mViewHeadInfo.getLayoutParams());
        mCircleOrigRect.set(mViewCircel.getLeft(), mViewCircel.getTop(), mViewCircel.getRight(), mViewCircel.getBottom());
        // The cast throws if the circle's params do not extend MarginLayoutParams; the same holds
        // for the icon and title root below.
        RelativeLayout.MarginLayoutParams lp = (RelativeLayout.MarginLayoutParams)mViewCircel.getLayoutParams();
        mCircleOrigLayout = new RelativeLayout.LayoutParams(lp);
        mCircleOrigLayout.topMargin = lp.topMargin;
        mCircleOrigLayout.bottomMargin = lp.bottomMargin;
        mCircleOrigLayout.leftMargin = lp.leftMargin;
        mCircleOrigLayout.rightMargin = lp.rightMargin;
        mIconOrigRect.set(mViewHandringIcon.getLeft(), mViewHandringIcon.getTop(), mViewHandringIcon.getRight(), mViewHandringIcon.getBottom());
        lp = (RelativeLayout.MarginLayoutParams)mViewHandringIcon.getLayoutParams();
        mIconOrigLayout = new RelativeLayout.LayoutParams(lp);
        mIconOrigLayout.topMargin = lp.topMargin;
        mIconOrigLayout.bottomMargin = lp.bottomMargin;
        mIconOrigLayout.leftMargin = lp.leftMargin;
        mIconOrigLayout.rightMargin = lp.rightMargin;
        mTitleOrigRect.set(mViewTitleRoot.getLeft(), mViewTitleRoot.getTop(), mViewTitleRoot.getRight(), mViewTitleRoot.getBottom());
        lp = (RelativeLayout.MarginLayoutParams)mViewTitleRoot.getLayoutParams();
        mTitleOrigLayout = new RelativeLayout.LayoutParams(lp);
        mTitleOrigLayout.topMargin = lp.topMargin;
        mTitleOrigLayout.bottomMargin = lp.bottomMargin;
        mTitleOrigLayout.leftMargin = lp.leftMargin;
        mTitleOrigLayout.rightMargin = lp.rightMargin;
    }

    /**
     * Set to 80 dp in pixels in init. It is the scroll distance past which the compact header
     * title replaces the large header. It is also the divisor for the upward-scroll fade.
     */
    private int mHeadHeight = 0;
    private final ArrayList<View> mContentViews = new ArrayList<>();
    /**
     * Wires the click and scroll listeners and configures the scroll view. Registers with every
     * logic manager and Bluetooth singleton under this class's name; onDestroyView undoes each of
     * these. Fills the content column from the devices bound at this moment, so binding a device
     * later adds no panels here.
     */
    private void init() {
        mViewBtnStepInfo.setOnClickListener(OnHeadInfo);
        mViewBtnBack.setOnClickListener(OnBack);
        mViewScroll.setOnScrollChangedListener(OnScroll);
        mViewScroll.SetCanReboundDown(true);
        // Lets the scroll view over-pull downward by up to screenHeight / 2.5. On a 1920 px screen
        // that is (int)768.0 = 768 px, which lets y go negative in onScrollChanged.
        mViewScroll.SetReboundMaxDeltay((int)(DisplayUtil.screenHeight / 2.5));
        // The background starts transparent; onScrollChanged raises its alpha as the list scrolls
        // up.
        mViewScroll.getBackground().setAlpha(0);
        mViewHeadTitle.setVisibility(View.INVISIBLE);
        mHeadHeight = DisplayUtil.dp2px(80);
        LogicMgr.Get(LogicState.class).AddListener(mStateListener, this.getClass().getName());
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, this.getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, this.getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, this.getClass().getName());
        BlueToothHandring.GetInstance().AddListener(mBlueToothListener, this.getClass().getName());
        BlueToothRunSprite.GetInstance().AddListener(mRSBluetoothListener, this.getClass().getName());
        BlueToothFitnessRing.GetInstance().AddListener(mFRBluetoothListener, this.getClass().getName());

        // The step panel is always first. Hand ring panels follow, or a record panel when only a
        // run spirit is bound.
        mContentViews.add(new UIStateStep(mContext, this));
        if(LogicMgr.Get(LogicMine.class).IsBindHandring()) { //绑定手环显示
            mContentViews.add(new UIHeartRate(mContext, this));
            mContentViews.add(new UISleep(mContext, this));
            mContentViews.add(new UIStateRecord(mContext, this));
        } else if(LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {//绑定跑步精灵显示
           mContentViews.add(new UIStateRecord(mContext, this));
        }

        for(View v : mContentViews) {
            mViewStateContent1.addView(v);
        }
        // The header is drawn before the connect check. ShowBindDevice runs fully here because
        // mIsDevConnecting is still false.
        ShowBindDevice(null);
        mIsDevLogin = LogicMgr.Get(LogicMine.class).GetIsBTLogin();
        // Shows the connecting state up front only when all of these hold: a hand ring is bound,
        // it is not logged in, no connect is already marked and Bluetooth is allowed. Setting the
        // flag then blocks ShowBindDevice until a Bluetooth or logic callback clears it.
        if(!mIsDevLogin && !mIsDevConnecting && LogicMgr.Get(LogicMine.class).IsBindHandring() && BluetoothPermissionUtil.checkBlueTooth(mContext)) {
            mIsDevConnecting = true;
            mViewTitle.setText(R.string.ixtetec_device_connecting);
            mViewHeadTitle.setText(R.string.ixtetec_device_connecting);
            mViewHandringIcon.setVisibility(View.VISIBLE);
            mViewTitle.setVisibility(View.VISIBLE);
            mViewSyncTitle.setVisibility(View.INVISIBLE);
            mViewCircel.setImageResource(R.drawable.ixtetec_state_circel);
            StartCircleAni();
        }
        // Already logged in, so sync is opened at once and the 9000 ms repeat chain starts.
        if(mIsDevLogin) {
            BTSport.GetInstance().SendOpenSync(true, null);
            mHandle.removeCallbacks(mSyncStepData);
            mHandle.postDelayed(mSyncStepData, 9000);
        }
    }

    /**
     * Redraws the header for the first bound device, checked in the order hand ring, run spirit,
     * fitness ring. It also shows or removes the bind panel kept in mViewRoot under tag
     * UIDeviceBind. enable overrides the Bluetooth check: null means ask BluetoothPermissionUtil,
     * while true or false are taken as given. Does nothing while connecting or updating.
     */
    public void ShowBindDevice(Boolean enable) {
        if(mIsDevConnecting || mIsDevUpdate)
            return;
        // Clears any rotation left by the pull-to-sync drag.
        mViewCircel.setRotation(0);
        UserDeviceInfo userInfo = LogicMgr.Get(LogicMine.class).getHandRingUserInfo();
        if(userInfo == null || userInfo.unBind){
            //获取跑步精灵设备信息
            userInfo = LogicMgr.Get(LogicMine.class).getRunSpiritUserInfo();
        }
        if(userInfo == null || userInfo.unBind){
            //获取健身手环设备信息
            userInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
        }
        // The panel is found by its tag, so repeated calls reuse one instance instead of stacking
        // new ones.
        UIDeviceBind uiDeviceBind= (UIDeviceBind)mViewRoot.findViewWithTag("UIDeviceBind");
        if (userInfo != null && !userInfo.unBind) {//已经绑定了手环或者跑步精灵
            mIsShowBind = true;
            // Example: enable is null and checkBlueTooth returns false, so the condition is true
            // and the panel is shown with false. With enable true the check is skipped and any
            // panel is removed.
            if (enable == null ? !BluetoothPermissionUtil.checkBlueTooth(mContext) : !enable) {
                if (uiDeviceBind == null) {
                    uiDeviceBind = new UIDeviceBind(mContext, this, false);
                    uiDeviceBind.setTag("UIDeviceBind");
                    mViewRoot.addView(uiDeviceBind);
                }else{
                    uiDeviceBind.SetIsBind(false);
                }
            }else {
                if (uiDeviceBind != null) {
                    mViewRoot.removeView(uiDeviceBind);
                }
            }
            // devType 1, 2 and 3 select the hand ring, run spirit and fitness ring logic for the
            // login check. Any other value leaves isLogin false, so the header shows disconnected.
            boolean isLogin = false;
            if(userInfo.devType==1) {
                isLogin = LogicMgr.Get(LogicMine.class).GetIsBTLogin();
            }else if(userInfo.devType==2){
                isLogin = LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin();
            }else if(userInfo.devType==3){
                isLogin = LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin();
            }
            if(!isLogin) {
                mViewTitle.setText(R.string.ixtetec_disconnect);
                mViewHeadTitle.setText(R.string.ixtetec_disconnect);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewHandringIcon.setVisibility(View.INVISIBLE);
                mViewCircel.setImageResource(R.drawable.ixtetec_state_circel_noconnect);
                mIsDevLogin = false;
            }else{
                // When logged in, the title comes from the device info record for devId, or the
                // unknown-device string when no record is found.
                DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(userInfo.devId);
                mViewTitle.setText(deviceInfoData==null?mContext.getResources().getString(R.string.ixtetec_unknown_device):deviceInfoData.name);
                mViewHeadTitle.setText(deviceInfoData==null?mContext.getResources().getString(R.string.ixtetec_unknown_device):deviceInfoData.name);
                mViewHandringIcon.setVisibility(View.VISIBLE);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewCircel.setImageResource(R.drawable.ixtetec_state_circel);
                mIsDevLogin = true;
                //目前只有手表有体温
                if(deviceInfoData!=null && deviceInfoData.desc.contains("手表")){
                    showUITemperature();
                }
            }
        }else {
            // When no device is bound, the first call adds or reuses the panel with true.
            // mIsShowBind then stays true, so later calls take the else path and remove the panel.
            if(!mIsShowBind) {
                mIsShowBind = true;
                if (uiDeviceBind == null) {
                    uiDeviceBind = new UIDeviceBind(mContext, this, true);
                    uiDeviceBind.setTag("UIDeviceBind");
                    mViewRoot.addView(uiDeviceBind);
                }else{
                    uiDeviceBind.SetIsBind(true);
                }
            }else{
                mViewRoot.removeView(uiDeviceBind);
            }
            mViewTitle.setText(R.string.ixtetec_not_bind);
            mViewHeadTitle.setText(R.string.ixtetec_not_bind);
            mViewTitle.setVisibility(View.VISIBLE);
            mViewSyncTitle.setVisibility(View.INVISIBLE);
            mViewHandringIcon.setVisibility(View.INVISIBLE);
            mViewCircel.setImageResource(R.drawable.ixtetec_state_circel_nobind);
            mIsDevLogin = false;
            removeUITemperature();
        }
    }

    @Override
    protected void goBack(boolean isAni, String f) {
        // Clears the current device selection in LogicMine before the base class navigates back.
        LogicMgr.Get(LogicMine.class).setCurUserDeviceInfo(null);
        super.goBack(isAni, f);
    }

    @Override
    public boolean handleBackPress() {
        // The back key leaves the home screen through goBack, as the back arrow does.
        if(super.handleBackPress())
            return true;
        goBack();
        return true;
    }

    //尚未添加时，添加体温视图
    private void showUITemperature(){
        // Created lazily once and reused. The child scan keeps it from being added twice;
        // Android's addView throws for a view that already has a parent.
        if(mViewTemperature==null){
            mViewTemperature = new UITemperature(mContext, this);
        }
        boolean isAdded = false;
        for(int i=0; i<mViewStateContent1.getChildCount(); i++){
            if(mViewTemperature==mViewStateContent1.getChildAt(i)){
                isAdded = true;
            }
        }
        if(!isAdded){
            mViewStateContent1.addView(mViewTemperature);
        }
    }

    private void removeUITemperature(){
        // Covers the case where no temperature panel was ever created.
        if(mViewTemperature!=null){
            mViewStateContent1.removeView(mViewTemperature);
        }
    }

    /**
     * Public hook that detaches a given view from the root layout, the same container
     * ShowBindDevice adds the bind panel to.
     */
    public void RemoveItem(View v) {
        mViewRoot.removeView(v);
    }

    /**
     * Spins the circle one full turn every 1500 ms, repeating forever at constant speed.
     * applyTransformation sets the rotation directly from interpolatedTime, so 0.5 gives 180
     * degrees. It runs until EndCircelAni clears it.
     */
    private void StartCircleAni() {
        Animation action = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mViewCircel.setRotation(360*interpolatedTime);
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        action.setDuration(1500);
        action.setRepeatCount(Animation.INFINITE); //无限次旋转
        action.setInterpolator(new LinearInterpolator()); //不停顿
        mViewCircel.startAnimation(action);
    }

    /**
     * Stops the spin and resets rotation unless connecting or updating. Callbacks therefore clear
     * those flags before calling this; in the opposite order the circle would keep spinning.
     */
    private void EndCircelAni() {
        if(mIsDevUpdate || mIsDevConnecting) //正在升级中或者正在连接中 不要影响
            return;
        mViewCircel.clearAnimation();
        mViewCircel.setRotation(0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // 监听ScrollView滚动
    private final TDScrollView.OnScrollChangedListener OnScroll = new TDScrollView.OnScrollChangedListener() {
        // hasChange makes the header swap happen once per crossing of mHeadHeight. isBeginMove is
        // true only between scroll begin and end, so a sync can be armed only during a drag.
        // isWaitSync arms the sync that onScrollEnd sends. isDown records a visit to y <= 0, so
        // the next upward scroll redraws the header.
        boolean hasChange = true;
        boolean isBeginMove = false;
        boolean isWaitSync = false;
        boolean isDown = false;

        @Override
        public void onScrollBegin(TDScrollView scrollView) {
            // At the start of a drag, the pull-down hint is shown and any earlier sync request
            // disarmed if any device is logged in but not syncing. During an update only
            // isBeginMove changes.
            isBeginMove = true;
            if(mIsDevUpdate) {
                return;
            }
            boolean handringIsSync = LogicMgr.Get(LogicState.class).IsSyncSportData();
            boolean runsprtIsSync = LogicMgr.Get(LogicRunSpirit.class).IsSyncSportData();
            boolean fitnessRingIsSync = LogicMgr.Get(LogicFitnessRing.class).IsSyncSportData();
            if((LogicMgr.Get(LogicMine.class).GetIsBTLogin() && !handringIsSync) || (LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin() && !runsprtIsSync) || LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin() && !fitnessRingIsSync) {
                mViewTitle.setText(R.string.ixtetec_state_title_down);
                mViewHeadTitle.setText(R.string.ixtetec_state_title_down);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                isWaitSync = false;
            }
        }
        @Override
        public void onScrollEnd(TDScrollView scrollView) {
            // If the drag ends after reaching the sync threshold, data is requested from the hand
            // ring in every case, and from the run spirit and fitness ring when bound. A callback
            // result of 0 marks that manager's sync as user-started. The header is always redrawn
            // afterwards, which replaces the pull hints.
            isBeginMove = false;
            if(isWaitSync) {
                isWaitSync = false;
                BTSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
                    @Override
                    public void back(int i) {
                        if (i == 0) {
                            LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(true);
                        }
                    }
                });
                if(LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                    BTRSSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
                        @Override
                        public void back(int i) {
                            if (i == 0) {
                                LogicMgr.Get(LogicRunSpirit.class).SetIsUserSyncSportData(true);
                            }
                        }
                    });
                }
                if(LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                    BTFRSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
                        @Override
                        public void back(int i) {
                            if (i == 0) {
                                LogicMgr.Get(LogicFitnessRing.class).SetIsUserSyncSportData(true);
                            }
                        }
                    });
                }
            }
            ShowBindDevice(null);
        }
        @Override
        public void onScrollChanged(TDScrollView scrollView, int x, int y, int oldX, int oldY) {
            int headScroll = mHeadHeight;
            // The sync threshold is one seventh of the screen height, e.g. 1920 / 7 = 274 px of
            // over-pull.
            int syncStartY =  DisplayUtil.screenHeight / 7;
            if(y > headScroll) {
                if (hasChange) {
                    hasChange = false;
                    mViewHeadTitle.setVisibility(View.VISIBLE);
                    mViewScroll.getBackground().setAlpha(255);
                    mViewHeadInfo.setVisibility(View.INVISIBLE);
                }
            } else {
                hasChange = true;
                mViewHeadTitle.setVisibility(View.INVISIBLE);
                mViewHeadInfo.setVisibility(View.VISIBLE);
                // Over-pull: the fade and scale left by an upward scroll are reset before
                // stretching.
                if(y <= 0) {                       //小于0
                    isDown = true;
                    mViewCircel.setRotationX(0);
                    mViewCircel.setAlpha(1.0f);
                    mViewCircel.setScaleX(1.0f);
                    mViewCircel.setScaleY(1.0f);

                    mViewHandringIcon.setAlpha(1.0f);
                    mViewHandringIcon.setScaleX(1);
                    mViewHandringIcon.setScaleY(1);

                    mViewTitle.setTextSize(12);
                    mViewSyncTitle.setTextSize(12);
                    mViewScroll.getBackground().setAlpha(0);
                    if (y >= -syncStartY) { //下拉一部分
                        // This covers the first half of the pull, y from 0 down to -syncStartY /
                        // 2. Example y = -100: the circle box widens by 25 on each side and its
                        // bottom drops 50. Its params width and height become the original width +
                        // 50, the title root moves down 50 and the icon 25. Integer division
                        // truncates toward zero, so y = -101 still gives y / 4 = -25.
                        if (y >= -syncStartY / 2) { //下拉未超过一半
                            mViewCircel.layout(mCircleOrigRect.left + y / 4, mCircleOrigRect.top, mCircleOrigRect.right - y / 4, mCircleOrigRect.bottom - y / 2);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mViewCircel.getLayoutParams();
                            lp.topMargin = mCircleOrigLayout.topMargin;
                            lp.width = mCircleOrigLayout.width - y / 2;
                            lp.height = mCircleOrigLayout.width - y / 2;

                            mViewTitleRoot.layout(mTitleOrigRect.left, mTitleOrigRect.top - y / 2, mTitleOrigRect.right, mTitleOrigRect.bottom - y / 2);
                            lp = ((RelativeLayout.LayoutParams) mViewTitleRoot.getLayoutParams());
                            lp.topMargin = mTitleOrigLayout.topMargin - y / 2;

                            mViewHandringIcon.layout(mIconOrigRect.left, mIconOrigRect.top - y / 4, mIconOrigRect.right, mIconOrigRect.bottom - y / 4);
                            lp = ((RelativeLayout.LayoutParams) mViewHandringIcon.getLayoutParams());
                            lp.topMargin = mIconOrigLayout.topMargin - y / 4;
                        }
                        // Across the whole partial pull, the circle rotation tracks the pull,
                        // while past the half the layout stays as last set. Example y = -137 with
                        // syncStartY 274 gives 0.5 * 360 = 180 degrees. The rotation applies only
                        // to a logged-in device that is not syncing or updating.
                        boolean isSync = LogicMgr.Get(LogicState.class).IsSyncSportData();
                        if(mIsDevLogin && !isSync && !mIsDevUpdate) {
                            mViewCircel.setRotation((Math.abs((float)y / syncStartY)) * 360);
                        }
                    }else { //下拉到指定状态
                        // A full pull fixes the layout at its maximum stretch. Example syncStartY
                        // 274: the circle grows by 274 / 4 = 68 and widens by 34 on each side. The
                        // title moves down 68 and the icon 34.
                        mViewCircel.layout(mCircleOrigRect.left - syncStartY / 8, mCircleOrigRect.top, mCircleOrigRect.right + syncStartY / 8, mCircleOrigRect.bottom + syncStartY / 4);
                        ViewGroup.LayoutParams lp = mViewCircel.getLayoutParams();
                        lp.width = mCircleOrigLayout.width + syncStartY / 4;
                        lp.height = mCircleOrigLayout.width + syncStartY / 4;

                        mViewTitleRoot.layout(mTitleOrigRect.left, mTitleOrigRect.top + syncStartY / 4, mTitleOrigRect.right, mTitleOrigRect.bottom + syncStartY / 4);
                        ((RelativeLayout.LayoutParams) mViewTitleRoot.getLayoutParams()).topMargin = mTitleOrigLayout.topMargin + syncStartY / 4;

                        mViewHandringIcon.layout(mIconOrigRect.left, mIconOrigRect.top + syncStartY / 8, mIconOrigRect.right, mIconOrigRect.bottom + syncStartY / 8);
                        ((RelativeLayout.LayoutParams) mViewHandringIcon.getLayoutParams()).topMargin = mIconOrigLayout.topMargin + syncStartY / 8;

                        // Arms the sync only when all of these hold: a device is bound, the user
                        // is still dragging, no sync, connect or update is running, and Bluetooth
                        // is allowed.
                        boolean canSync = LogicMgr.Get(LogicMine.class).IsBindHandring() || LogicMgr.Get(LogicRunSpirit.class).IsBindDev() || LogicMgr.Get(LogicFitnessRing.class).IsBindDev();
                        boolean isSync = LogicMgr.Get(LogicState.class).IsSyncSportData();
                        if(canSync && isBeginMove && !isSync && !mIsDevConnecting && !mIsDevUpdate && BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                            mViewTitle.setText(R.string.ixtetec_state_title_start_sync);
                            mViewHeadTitle.setText(R.string.ixtetec_state_title_start_sync);
                            isWaitSync = true;
                        }
                        // Called on every event in this zone; mLocationDialogShowing limits it to
                        // a single dialog.
                        checkLocationAndConnectDevice();
                    }
                    // The background picture stretches with the whole over-pull: its bottom and
                    // height grow by -y.
                    mViewPic.layout(mPicOrigRect.left, mPicOrigRect.top, mPicOrigRect.right, mPicOrigRect.bottom - y);
                    ((RelativeLayout.LayoutParams) mViewPic.getLayoutParams()).height = mPicOrigLayout.height - y;
                }else { //向上滚动
                    // The first upward event after an over-pull restores the header text and
                    // circle through ShowBindDevice.
                    if(isDown) {
                        isDown = false;
                        ShowBindDevice(null);
                    }
                    // per is near 0 at the top and 1 at mHeadHeight. Example mHeadHeight 240 and y
                    // = 120 give per 0.5: the circle tilts 45 degrees and its alpha and scale
                    // become 1 - 0.5 / 1.5 ≈ 0.67. The icon scales to 0.5, the text size is 13.5
                    // sp and the background alpha is 127.
                    float per = (float)y / headScroll;
                    mViewCircel.setRotationX(per * 90);
                    mViewCircel.setAlpha(1.0f - per / 1.5f);
                    mViewCircel.setScaleX(1.0f - per / 1.5f);
                    mViewCircel.setScaleY(1.0f - per / 1.5f);

                    mViewHandringIcon.setAlpha(1.0f - per / 1.5f);
                    mViewHandringIcon.setScaleX(1 - per);
                    mViewHandringIcon.setScaleY(1 - per);

                    mViewTitle.setTextSize(12 + 3 * per);
                    mViewSyncTitle.setTextSize(12 + 3 * per);
                    // The alpha is clamped to the 0 to 255 range that setAlpha accepts.
                    float alphaVal = Math.min(255, Math.max(per * 255f, 0));
                    mViewScroll.getBackground().setAlpha((int)alphaVal);

                    ((RelativeLayout.LayoutParams) mViewCircel.getLayoutParams()).topMargin = mCircleOrigLayout.topMargin - y / 2;
                    ((RelativeLayout.LayoutParams) mViewTitleRoot.getLayoutParams()).topMargin = mTitleOrigLayout.topMargin - y;
                    ((RelativeLayout.LayoutParams) mViewHandringIcon.getLayoutParams()).topMargin = mIconOrigLayout.topMargin - y / 2;

                    // The picture returns to its original bounds, undoing any over-pull stretch.
                    mViewPic.layout(mPicOrigRect.left, mPicOrigRect.top, mPicOrigRect.right, mPicOrigRect.bottom);
                    ((RelativeLayout.LayoutParams) mViewPic.getLayoutParams()).height = mPicOrigLayout.height;
                }
            }
        }
    };
    // 点击设备信息，进入设备设置
    private final IxtetecOnMultiClickListener OnHeadInfo = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            UserDeviceInfo userInfo = LogicMgr.Get(LogicMine.class).getHandRingUserInfo();
            if(userInfo == null || userInfo.unBind){
                //获取跑步精灵设备信息
                userInfo = LogicMgr.Get(LogicMine.class).getRunSpiritUserInfo();
            }
            if(userInfo == null || userInfo.unBind){
                //健身手环设备
                userInfo = LogicMgr.Get(LogicMine.class).getFitnessRingUserInfo();
            }
            if (userInfo != null && !userInfo.unBind) {
                DeviceInfoData deviceInfoData = LogicMgr.Get(LogicMine.class).GetDeviceInfoData(userInfo.devId);
                FragmentBraceletSetting fragmentBraceletSetting = new FragmentBraceletSetting();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceData",deviceInfoData);
                fragmentBraceletSetting.setArguments(bundle);
                addFragment(fragmentBraceletSetting);
            }
        }
    };

    //后退
    private final IxtetecOnMultiClickListener OnBack = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            goBack();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(LogicMgr.Get(LogicMine.class).IsBindHandring()) {
            BTSport.GetInstance().SendOpenSync(!hidden, null);
            if(hidden) {
                mHandle.removeCallbacks(mSyncStepData);
            }else {
                mHandle.removeCallbacks(mSyncStepData);
                mHandle.postDelayed(mSyncStepData, 9000);
            }
        }
    }

    /**
     * Prevents stacking location dialogs; the confirm and cancel callbacks clear it.
     */
    private boolean mLocationDialogShowing; //定位弹出框是否正在显示
    /**
     * The location state from the last check. The hand ring listener's OnStartSacn shows the
     * connecting state only when this is true.
     */
    private boolean mLocationEnable; //定位是否开启
    /**
     * Returns true at once when location is on; otherwise shows a single bottom dialog asking to
     * enable it and returns false. Confirm opens the system location settings. On return, if
     * location is now on, the header is redrawn and the hand ring scan restarts for 30 * 1000 =
     * 30000 ms. Cancel stops the scan and redraws the header.
     */
    private boolean checkLocationAndConnectDevice() {
        mLocationEnable = PermissionUtil.checkLocationEnable(mContext);
        if(mLocationEnable)
            return true;
        if(mLocationDialogShowing)
            return false;
        mLocationDialogShowing = true;
        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        final DialogConfirm dialogConfirm = new DialogConfirm(mContext, this, mContext.getResources().getString(R.string.ixtetec_device_location_open_title),
                mContext.getResources().getString(R.string.ixtetec_device_location_open_content),null);
        builder.setView(dialogConfirm);
        final AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; its confirm and cancel callbacks reset
        // mLocationDialogShowing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                mLocationDialogShowing = false;
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialogConfirm.SetCallback(new DialogConfirm.Callback() {
            @Override
            public void OnConfirm() {
                mLocationDialogShowing = false;
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                FragmentOnResult.startActivityForResult(mContext, intent, new FragmentOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, @Nullable Intent data) {
                        mLocationEnable = PermissionUtil.checkLocationEnable(mContext);
                        if(mLocationEnable) {
                            // Any running scan is stopped before a new one is started.
                            BlueToothHandring.GetInstance().StopScan();
                            ShowBindDevice(null);
                            BlueToothHandring.GetInstance().StartScan(30 * 1000);
                        }
                    }
                });
                dialog.dismiss();
            }
            @Override
            public void OnCancel() {
                mLocationDialogShowing = false;
                BlueToothHandring.GetInstance().StopScan();
                ShowBindDevice(null);
                dialog.dismiss();
            }
        });
        dialog.show();
        return false;
    }

    @Override
    public void onDestroyView() {
        mHandle.removeCallbacks(mSyncStepData);
        LogicMgr.Get(LogicState.class).RemoveListener(mStateListener);
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
        BlueToothHandring.GetInstance().RemoveListener(mBlueToothListener);
        BlueToothRunSprite.GetInstance().RemoveListener(mRSBluetoothListener);
        BlueToothFitnessRing.GetInstance().RemoveListener(mFRBluetoothListener);
        super.onDestroyView();
    }

    /****************************************数据监听*************************************************************************************/
    //监听同步数据
    private final LogicState.Listener mStateListener = new LogicState.Listener() {
        @Override
        public void BeginSyncData() {
            if(BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mViewTitle.setVisibility(View.INVISIBLE);
                mViewSyncTitle.setVisibility(View.VISIBLE);
                mViewHeadTitle.setText(mViewSyncTitle.getText());
                StartCircleAni();
            }
        }
        @Override
        public void EndSyncData() {
            mViewTitle.setVisibility(View.VISIBLE);
            mViewSyncTitle.setVisibility(View.INVISIBLE);
            mViewHeadTitle.setText(mViewTitle.getText());
            EndCircelAni();
        }
    };

    //监听手环登录和升级状态
    private final LogicMine.Listener mMineListener = new LogicMine.Listener() {
        @Override
        public void OnUpdateBindDevice() {
            mIsDevConnecting = false;
            EndCircelAni();
            ShowBindDevice(null);
        }

        @Override
        public void OnBTLogin(int result) {
            mIsDevConnecting = false;
            EndCircelAni();
            ShowBindDevice(null);
            if(result == 0 && isAdded() && !isHidden()) {
                BTSport.GetInstance().SendOpenSync(true, null);
                mHandle.removeCallbacks(mSyncStepData);
                mHandle.postDelayed(mSyncStepData, 9000);
            }
        }
        @Override
        public void UpdateStateChange(int state, int current, int total, UserDeviceInfo userDeviceInfo) {
            if(state == 1 ||
                    state == 2 ||
                    state == 3 ||
                    state == 4) { //在升级中
                // Without Bluetooth permission the update state is not shown at all.
                if(!BluetoothPermissionUtil.checkBlueTooth(mContext))
                    return;
                mIsDevUpdate = true;
                mIsDevConnecting = false;
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewTitle.setText(R.string.ixtetec_state_dev_update);
                mViewHeadTitle.setText(R.string.ixtetec_state_dev_update);
                StartCircleAni();
            }else if(state == 5 ||
                    state == 6 ||
                    state == 7 ||
                    state == 8 ||
                    state == 9) {
                mIsDevUpdate = false;
                EndCircelAni();
                ShowBindDevice(null);
            }
        }
    };

    //监听跑步精灵登录和同步状态
    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
        @Override
        public void OnBTLogin(int result) {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            mIsDevConnecting = false;
            EndCircelAni();
            ShowBindDevice(null);
        }

        @Override
        public void BeginSyncData() {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            if(BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mViewTitle.setVisibility(View.INVISIBLE);
                mViewSyncTitle.setVisibility(View.VISIBLE);
                mViewHeadTitle.setText(mViewSyncTitle.getText());
                StartCircleAni();
            }
        }

        @Override
        public void EndSyncData() {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            mViewTitle.setVisibility(View.VISIBLE);
            mViewSyncTitle.setVisibility(View.INVISIBLE);
            mViewHeadTitle.setText(mViewTitle.getText());
            EndCircelAni();
        }
    };

    //监听超级运动手环同步状态
    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {
        @Override
        public void OnBTLogin(int result) {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            mIsDevConnecting = false;
            EndCircelAni();
            ShowBindDevice(null);
        }

        @Override
        public void BeginSyncData() {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            if(BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mViewTitle.setVisibility(View.INVISIBLE);
                mViewSyncTitle.setVisibility(View.VISIBLE);
                mViewHeadTitle.setText(mViewSyncTitle.getText());
                StartCircleAni();
            }
        }

        @Override
        public void EndSyncData() {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            mViewTitle.setVisibility(View.VISIBLE);
            mViewSyncTitle.setVisibility(View.INVISIBLE);
            mViewHeadTitle.setText(mViewTitle.getText());
            EndCircelAni();
        }
    };

    //手环蓝牙监听
    private final BlueToothBase.Listener mBlueToothListener = new BlueToothBase.Listener() {

        @Override
        public void OnBluetoothEnable(boolean enable) {
            ShowBindDevice(enable);
        }
        @Override
        public void OnDisconnect() {
            ShowBindDevice(null);
        }
        @Override
        public void OnConnectComplete(int result) {
            mIsDevConnecting = false;
            if(result != 0) {
                EndCircelAni();
                ShowBindDevice(null);
            }
        }
        @Override
        public void OnStartSacn() {
            if(mLocationEnable && !LogicMgr.Get(LogicMine.class).GetIsBTLogin() && BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mIsDevConnecting = true;
                mViewTitle.setText(R.string.ixtetec_device_connecting);
                mViewHeadTitle.setText(R.string.ixtetec_device_connecting);
                mViewHandringIcon.setVisibility(View.VISIBLE);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewCircel.setImageResource(R.drawable.ixtetec_state_circel);
                StartCircleAni();
            }
        }

        @Override
        public void OnFindDevice(BlueToothBase.LeDeviceInfo device) {
            if(device == null) {
                if(mIsDevConnecting) {
                    mIsDevConnecting = false;
                    EndCircelAni();
                    ShowBindDevice(null);
                }
            }
        }
    };

    //监听跑步精灵蓝牙状态
    private final BlueToothBase.Listener mRSBluetoothListener = new BlueToothBase.Listener() {

        @Override
        public void OnBluetoothEnable(boolean enable) {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            ShowBindDevice(enable);
        }
        @Override
        public void OnDisconnect() {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            ShowBindDevice(null);
        }
        @Override
        public void OnConnectComplete(int result) {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            mIsDevConnecting = false;
            if(result != 0) {
                EndCircelAni();
                ShowBindDevice(null);
            }
        }
        @Override
        public void OnStartSacn() {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            // Unlike the hand ring version, this does not check mLocationEnable before showing the
            // connecting state.
            if(!LogicMgr.Get(LogicRunSpirit.class).GetIsBTLogin() && BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mIsDevConnecting = true;
                mViewTitle.setText(R.string.ixtetec_device_connecting);
                mViewHeadTitle.setText(R.string.ixtetec_device_connecting);
                mViewHandringIcon.setVisibility(View.VISIBLE);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewCircel.setImageResource(R.drawable.ixtetec_state_circel);
                StartCircleAni();
            }
        }

        @Override
        public void OnFindDevice(BlueToothBase.LeDeviceInfo device) {
            if (!LogicMgr.Get(LogicRunSpirit.class).IsBindDev()) {
                return;
            }
            if(device == null) {
                if(mIsDevConnecting) {
                    mIsDevConnecting = false;
                    EndCircelAni();
                    ShowBindDevice(null);
                }
            }
        }
    };

    //监听健身手环蓝牙状态
    private final BlueToothBase.Listener mFRBluetoothListener = new BlueToothBase.Listener() {

        @Override
        public void OnBluetoothEnable(boolean enable) {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            ShowBindDevice(enable);
        }
        @Override
        public void OnDisconnect() {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            ShowBindDevice(null);
        }
        @Override
        public void OnConnectComplete(int result) {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            mIsDevConnecting = false;
            if(result != 0) {
                EndCircelAni();
                ShowBindDevice(null);
            }
        }
        @Override
        public void OnStartSacn() {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            if(!LogicMgr.Get(LogicFitnessRing.class).GetIsBTLogin() && BluetoothPermissionUtil.checkBlueTooth(mContext)) {
                mIsDevConnecting = true;
                mViewTitle.setText(R.string.ixtetec_device_connecting);
                mViewHeadTitle.setText(R.string.ixtetec_device_connecting);
                mViewHandringIcon.setVisibility(View.VISIBLE);
                mViewTitle.setVisibility(View.VISIBLE);
                mViewSyncTitle.setVisibility(View.INVISIBLE);
                mViewCircel.setImageResource(R.drawable.ixtetec_state_circel);
                StartCircleAni();
            }
        }

        @Override
        public void OnFindDevice(BlueToothBase.LeDeviceInfo device) {
            if (!LogicMgr.Get(LogicFitnessRing.class).IsBindDev()) {
                return;
            }
            if(device == null) {
                if(mIsDevConnecting) {
                    mIsDevConnecting = false;
                    EndCircelAni();
                    ShowBindDevice(null);
                }
            }
        }
    };
}
