/*
 * Shows the connection and sync state of the user's bound bracelet or shoe device, with a header
 * that shrinks on scroll and stretches on pull-down, where a long enough pull starts a sync on
 * release. onCreateView must call initViews before initEvents, because initEvents registers
 * listeners with five device services and calls updateState, and both touch the views. Every
 * listener callback ends up in updateState, which is blocked while the connecting or updating flag
 * is set, so the spinning circle keeps turning until a result arrives. onFirstLayout records the
 * header views' laid-out bounds and margins, and the scroll listener offsets from those. A
 * main-thread handler repeats setSwitchOpen every 9000 ms while a device is connected and the
 * fragment is visible, and onDestroyView removes all listeners and that timer.
 */
package app.sport.setting;

import app.device.model.DeviceInfo;
import app.device.model.ProductInfo;
import app.device.sync.DeviceController;
import app.device.sync.DeviceDataManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;

import app.bluetooth.BluetoothBase;
import app.bluetooth.HandRingService;
import app.bluetooth.RunSpriteService;
import app.bluetooth2.BluetoothUtils;
import app.command.CommandSender;
import app.command2.ModeCommand;
import app.ui.fragment.base.BaseFragment;
import app.ui.widget.ThrottledClickListener;
import app.util.PermissionHelper;
import app.util.ScreenUtils;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtetec.device.R;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.view.ui.UIDeviceBind;
import com.ixtetec.device.view.ui.UIHeartRate;
import com.ixtetec.device.view.ui.UISleep;
import com.ixtetec.device.view.ui.UIStateRecord;
import com.ixtetec.device.view.ui.UIStateStep;
import com.ixtetec.device.view.ui.UITemperature;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.view.TDScrollView;

import java.util.ArrayList;

/**
 * 设备连接状态
 */
public class DeviceStateFragment extends BaseFragment {
    /**
     * Bound to the main looper so syncRunnable runs on the UI thread; onHiddenChanged,
     * onLogoutResult and onDestroyView remove its pending posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 9000 ms only while isDeviceConnected holds. The first run that finds no
     * connection ends the chain, and only initEvents, onLogoutResult or onHiddenChanged start it
     * again.
     */
    private final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
            if(deviceController.isDeviceConnected()) {
                CommandSender.getInstance().setSwitchOpen(true, null);
                handler.postDelayed(syncRunnable, 9000);
            }
        }
    };

    // 控件对象
    private RelativeLayout rootLayout;
    private LinearLayout content1Layout;
    private LinearLayout content2Layout;
    private LinearLayout content3Layout;
    private TDScrollView scrollView;
    private RelativeLayout headLayout;
    private RelativeLayout handringInfoLayout;
    private TextView headTitle;
    private View stepInfoButton;

    private RelativeLayout titleRootLayout;
    private ImageView circleIcon;
    private ImageView handringIcon;
    private TextView titleText;
    private TextView syncTitle;
    private ImageView statePic;

    private View topView;

    private ImageView backButton;
    private UITemperature temperatureView;

    /**
     * Set by checkLocation just before it shows the location dialog and cleared by
     * LocationDialogListener, so repeated checks while the dialog is up do not stack more dialogs.
     */
    private boolean dialogShown;
    /**
     * Result of the last GPS check. serviceListener.onStarted does nothing while it is false, so
     * no connecting spinner appears for HandRingService.
     */
    private boolean locationEnabled;

    /**
     * These rect and params pairs start empty and are filled once in onFirstLayout. onScrolled
     * uses them as the resting position that each scroll or pull offset is added to or subtracted
     * from.
     */
    private final Rect picRect = new Rect();
    private RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(0, 0);
    private final Rect handringInfoRect = new Rect();
    private RelativeLayout.LayoutParams handringInfoParams = new RelativeLayout.LayoutParams(0, 0);
    private final Rect circleRect = new Rect();
    private RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(0, 0);
    private final Rect handringIconRect = new Rect();
    private RelativeLayout.LayoutParams handringIconParams = new RelativeLayout.LayoutParams(0, 0);
    private final Rect titleRootRect = new Rect();
    private RelativeLayout.LayoutParams titleRootParams = new RelativeLayout.LayoutParams(0, 0);

    /**
     * Written by updateState and initEvents. The scroll listener reads it to decide whether
     * pulling should spin the circle.
     */
    private boolean deviceConnected = false;
    /**
     * While connecting or updating is true, updateState returns at once and stopRotate does
     * nothing. Listener callbacks clear them before asking for a refresh.
     */
    private boolean connecting = false;
    private boolean layoutMeasured = false;
    private boolean updating = false;

    /**
     * Stays true once a bound device has been seen or the no-device prompt has been shown once, so
     * later no-device refreshes remove the bind overlay instead of showing it again.
     */
    private boolean bindPrompted = false;

    /**
     * Scroll distance in pixels (80 dp) past which the header collapses; also the divisor for the
     * shrink ratio in onScrolled.
     */
    private int scrollThreshold = 0;

    /**
     * Cards that initEvents adds to content1Layout in list order; the temperature card is handled
     * separately.
     */
    private final ArrayList<View> stateViews = new ArrayList<>();


    /**
     * Reacts to DeviceDataManager sync events by swapping the title between titleText and
     * syncTitle and mirroring it into headTitle. Sync start is ignored while Bluetooth is off.
     */
    private final DeviceDataManager.SportDataListener connectionListener = new DeviceDataManager.SportDataListener() {
        @Override
        public void onSyncStart() {
            if(BluetoothUtils.isBluetoothEnabled(activity)) {
                titleText.setVisibility(View.INVISIBLE);
                syncTitle.setVisibility(View.VISIBLE);
                headTitle.setText(syncTitle.getText());
                startRotate();
            }
        }

        @Override
        public void onSyncFinished() {
            titleText.setVisibility(View.VISIBLE);
            syncTitle.setVisibility(View.INVISIBLE);
            headTitle.setText(titleText.getText());
            // Has no effect while connecting or updating is set, so a sync ending during a
            // connection attempt leaves the circle spinning.
            stopRotate();
        }
    };

    private final DeviceController.DeviceListener deviceListener = new DeviceController.DeviceListener() {
        @Override
        public void onStatusChanged(int status, int origin, int targetDeviceType, DeviceInfo deviceInfo) {
            // Statuses 1 to 4 put the screen into the update display and set updating, which
            // blocks updateState until a status from 5 to 9 arrives. With Bluetooth off the method
            // still returns here without changing anything.
            if(status == 1 || status == 2 || status == 3 || status == 4) {
                if(BluetoothUtils.isBluetoothEnabled(activity)) {
                    updating = true;
                    connecting = false;
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    titleText.setText(R.string.ixtetec_state_dev_update);
                    headTitle.setText(R.string.ixtetec_state_dev_update);
                    startRotate();
                }
                return;
            }

            // updating is cleared before stopRotate and updateState because both return early
            // while it is set; statuses outside 1 to 9 are ignored.
            if(status == 5 || status == 6 || status == 7 || status == 8 || status == 9) {
                updating = false;
                stopRotate();
                updateState(null);
            }
        }

        @Override
        public void onLogoutResult(int result) {
            connecting = false;
            stopRotate();
            updateState(null);

            // Only a result of 0 on a fragment that is attached and visible restarts the switch
            // command. removeCallbacks comes first so no second 9000 ms chain runs next to an
            // existing one.
            if(result == 0) {
                if(!DeviceStateFragment.this.isAdded() || DeviceStateFragment.this.isHidden()) {
                    return;
                }

                CommandSender.getInstance().setSwitchOpen(true, null);
                handler.removeCallbacks(syncRunnable);
                handler.postDelayed(syncRunnable, 9000);
            }
        }

        @Override
        public void onDeviceListChanged() {
            connecting = false;
            stopRotate();
            updateState(null);
        }
    };

    /**
     * Tracks HandRingService login progress: starting a login shows the connecting state, and each
     * ending path refreshes the display.
     */
    private final BluetoothBase.LoginListener serviceListener = new BluetoothBase.LoginListener() {

        @Override
        public void onStarted() {
            if(!locationEnabled) {
                return;
            }

            DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
            // The connecting display appears only if the device is not logged in yet and Bluetooth
            // is on. Setting connecting freezes updateState until onDevice(null), onError,
            // onLogoutResult, onDeviceListChanged or a sync-code change clears it.
            if(!deviceController.isDevLogin()) {
                if(!BluetoothUtils.isBluetoothEnabled(activity)) {
                    return;
                }
                connecting = true;
                titleText.setText(R.string.ixtetec_device_connecting);
                headTitle.setText(R.string.ixtetec_device_connecting);
                handringIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                syncTitle.setVisibility(View.INVISIBLE);
                circleIcon.setImageResource(R.drawable.ixtetec_state_circel);

                startRotate();
            }
        }

        @Override
        public void onResult(boolean success) {
            // The boolean is boxed to a Boolean: false shows the bind overlay in its false state
            // and true removes it, provided a bound device exists and neither flag is blocking.
            updateState(success);
        }

        @Override
        public void onDevice(BluetoothBase.ScanResult result) {
            // A null scan result during a connection attempt counts as nothing found, so the
            // attempt ends and the display is refreshed.
            if(result == null && connecting) {
                connecting = false;
                stopRotate();
                updateState(null);
            }
        }

        @Override
        public void onError(int result) {
            connecting = false;
            // connecting is always cleared, but the display is refreshed only for a nonzero code.
            // A code of 0 leaves the spinner and the title as they were.
            if(result != 0) {
                stopRotate();
                updateState(null);
            }
        }

        @Override
        public void onTimeout() {
            updateState(null);
        }
    };


    /**
     * Mirrors connectionListener for StepDataManager sync events. Each callback first returns
     * unless StepDataManager reports a login.
     */
    private final StepDataManager.StepDataListener syncListener = new StepDataManager.StepDataListener() {

        @Override
        public void onSyncStart() {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }
            if(BluetoothUtils.isBluetoothEnabled(activity)) {
                titleText.setVisibility(View.INVISIBLE);
                syncTitle.setVisibility(View.VISIBLE);
                headTitle.setText(syncTitle.getText());

                startRotate();
            }
        }

        @Override
        public void onSyncEnd() {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }
            titleText.setVisibility(View.VISIBLE);
            syncTitle.setVisibility(View.INVISIBLE);
            headTitle.setText(titleText.getText());
            stopRotate();
        }

        @Override
        public void onSyncCodeChanged(int code) {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            connecting = false;
            stopRotate();
            updateState(null);
        }
    };

    /**
     * Same flow as serviceListener, but for RunSpriteService login events. Each step is gated on
     * StepDataManager.isLoggedIn, and there is no location check.
     */
    private final BluetoothBase.LoginListener syncServiceListener = new BluetoothBase.LoginListener() {

        @Override
        public void onStarted() {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            if(!stepDataManager.isDevLogin()) {
                if(!BluetoothUtils.isBluetoothEnabled(activity)) {
                    return;
                }
                connecting = true;
                titleText.setText(R.string.ixtetec_device_connecting);
                headTitle.setText(R.string.ixtetec_device_connecting);
                handringIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                syncTitle.setVisibility(View.INVISIBLE);
                circleIcon.setImageResource(R.drawable.ixtetec_state_circel);

                startRotate();
            }
        }

        @Override
        public void onResult(boolean success) {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            updateState(success);
        }

        @Override
        public void onDevice(BluetoothBase.ScanResult result) {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            if(result == null && connecting) {
                connecting = false;
                stopRotate();
                updateState(null);
            }
        }

        @Override
        public void onError(int result) {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            connecting = false;
            if(result != 0) {
                stopRotate();
                updateState(null);
            }
        }

        @Override
        public void onTimeout() {
            StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
            if(!stepDataManager.isLoggedIn()) {
                return;
            }

            updateState(null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The order after it matters: views, then listeners and the
        // first updateState, then the GPS check, which may open the dialog.
        rootView = inflater.inflate(R.layout.ixtetec_fragment_state, null);
        initViews();
        initEvents();
        checkLocation();

        // 主动请求一次数据
        DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
        // Asks for status once when the screen opens; a result of 0 tells DeviceDataManager that
        // this sync was started by the user.
        if(deviceController.isDeviceConnected()) {
            CommandSender.getInstance().requestStatus(new BluetoothBase.OnValueListener() {
                @Override
                public void onValue(int result) {
                    if(result == 0) {
                        ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(true);
                    }
                }
            });
        }

        StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
        // Sends the mode command when StepDataManager reports no login; a result of 0 sets its
        // user-syncing flag.
        if(!stepDataManager.isLoggedIn()) {
            ModeCommand.getInstance().send(new BluetoothBase.OnValueListener() {
                @Override
                public void onValue(int result) {
                    if(result == 0) {
                        ServiceLocator.getInstance(StepDataManager.class).setUserSyncingFlag(true);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onFirstLayout() {
        // Sizes the top spacer to the status bar height, creating params if the view has none,
        // then records the header's resting geometry.
        super.onFirstLayout();
        {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.statusBarHeight);
                topView.setLayoutParams(layoutParams);
            }
            else {
                layoutParams.height = ScreenUtils.statusBarHeight;
            }
            topView.requestLayout();
        }
        layoutMeasured = true;
        {
            // These bounds are read after the first layout pass, so they are real positions rather
            // than zeros; onScrolled relies on that.
            picRect.set(statePic.getLeft(), statePic.getTop(), statePic.getRight(), statePic.getBottom());
            // Copied into new objects so that onScrolled's later edits to the live params do not
            // change the baselines. For statePic only the height is read later.
            picParams = new RelativeLayout.LayoutParams(statePic.getLayoutParams());
            handringInfoRect.set(handringInfoLayout.getLeft(), handringInfoLayout.getTop(), handringInfoLayout.getRight(), handringInfoLayout.getBottom());
            handringInfoParams = new RelativeLayout.LayoutParams(handringInfoLayout.getLayoutParams());
            circleRect.set(circleIcon.getLeft(), circleIcon.getTop(), circleIcon.getRight(), circleIcon.getBottom());
            {
                // The cast assumes the parent is a RelativeLayout or gives margin params. The four
                // margins are copied so onScrolled can subtract offsets from the resting values.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)circleIcon.getLayoutParams();
                circleParams = new RelativeLayout.LayoutParams(layoutParams);
                circleParams.topMargin = layoutParams.topMargin;
                circleParams.bottomMargin = layoutParams.bottomMargin;
                circleParams.leftMargin = layoutParams.leftMargin;
                circleParams.rightMargin = layoutParams.rightMargin;
            }
            handringIconRect.set(handringIcon.getLeft(), handringIcon.getTop(), handringIcon.getRight(), handringIcon.getBottom());
            {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)handringIcon.getLayoutParams();
                handringIconParams = new RelativeLayout.LayoutParams(layoutParams);
                handringIconParams.topMargin = layoutParams.topMargin;
                handringIconParams.bottomMargin = layoutParams.bottomMargin;
                handringIconParams.leftMargin = layoutParams.leftMargin;
                handringIconParams.rightMargin = layoutParams.rightMargin;
            }
            titleRootRect.set(titleRootLayout.getLeft(), titleRootLayout.getTop(), titleRootLayout.getRight(), titleRootLayout.getBottom());
            {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleRootLayout.getLayoutParams();
                titleRootParams = new RelativeLayout.LayoutParams(layoutParams);
                titleRootParams.topMargin = layoutParams.topMargin;
                titleRootParams.bottomMargin = layoutParams.bottomMargin;
                titleRootParams.leftMargin = layoutParams.leftMargin;
                titleRootParams.rightMargin = layoutParams.rightMargin;
            }
        }
    }

    @Override
    public final void initViews() {
        // Looks up every view by id from rootView. All later methods expect these fields to be
        // non-null, so this must run first.
        rootLayout = (RelativeLayout)rootView.findViewById(R.id.state_root);
        content1Layout = (LinearLayout)rootView.findViewById(R.id.state_content1);
        content2Layout = (LinearLayout)rootView.findViewById(R.id.state_content2);
        content3Layout = (LinearLayout)rootView.findViewById(R.id.state_content3);
        scrollView = (TDScrollView)rootView.findViewById(R.id.state_scroll);
        headLayout = (RelativeLayout)rootView.findViewById(R.id.state_head);
        handringInfoLayout = (RelativeLayout)rootView.findViewById(R.id.state_handring_info);
        headTitle = (TextView)rootView.findViewById(R.id.state_head_title);
        stepInfoButton = rootView.findViewById(R.id.state_btn_stepinfo);

        titleRootLayout = (RelativeLayout)rootView.findViewById(R.id.state_title_root);
        circleIcon = (ImageView)rootView.findViewById(R.id.state_circel);
        handringIcon = (ImageView)rootView.findViewById(R.id.state_heandring_icon);
        titleText = (TextView)rootView.findViewById(R.id.state_title);
        syncTitle = (TextView)rootView.findViewById(R.id.state_title_sync);
        statePic = (ImageView)rootView.findViewById(R.id.state_pic);
        topView = (View)rootView.findViewById(R.id.state_top);

        backButton = (ImageView)rootView.findViewById(R.id.head_back);
    }

    @Override
    public final void initEvents() {
        stepInfoButton.setOnClickListener(stepInfoClickListener);
        backButton.setOnClickListener(backClickListener);

        scrollView.setOnScrollChangedListener(scrollListener);
        scrollView.setTopPullEnabled(true);
        // Pull distance is capped at the screen's long side divided by 2.5, cut to an int; for
        // example 2400 px gives 960 px.
        scrollView.setMaxPull((int)(((double)ScreenUtils.screenLongSide) / 2.5));
        // Starts transparent. onScrolled raises the alpha as the header collapses and sets it back
        // to 0 on pull.
        scrollView.getBackground().setAlpha(0);
        headTitle.setVisibility(View.INVISIBLE);

        // For example, at density 2.5 the threshold is 200 px.
        scrollThreshold = ScreenUtils.dp2px(80);

        // Every listener is registered under this class's name; onDestroyView removes each one.
        ServiceLocator.getInstance(DeviceDataManager.class).registerListener(connectionListener, DeviceStateFragment.class.getName());
        ServiceLocator.getInstance(DeviceController.class).addListener(deviceListener, DeviceStateFragment.class.getName());
        ServiceLocator.getInstance(StepDataManager.class).addListener(syncListener, DeviceStateFragment.class.getName());
        HandRingService.getInstance().addListener(serviceListener, DeviceStateFragment.class.getName());
        RunSpriteService.getInstance().addListener(syncServiceListener, DeviceStateFragment.class.getName());

        // The step card always comes first and the record card last. The heart-rate and sleep
        // cards are added only if a device is connected when the view is created, and are not
        // added later if one connects.
        stateViews.add(new UIStateStep(activity, this));
        {
            DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
            if(deviceController.isDeviceConnected()) {
                stateViews.add(new UIHeartRate(activity, this));
                stateViews.add(new UISleep(activity, this));
            }
        }
        stateViews.add(new UIStateRecord(activity, this));

        for (View view : stateViews) {
            content1Layout.addView(view);
        }

        // Runs before the next block, which overwrites deviceConnected with isDevLogin.
        updateState(null);

        {
            DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
            deviceConnected = deviceController.isDevLogin();
            // A device that is connected but not logged in shows the connecting display, if
            // Bluetooth is on and no attempt is already flagged.
            if(!deviceConnected && !connecting) {
                if(deviceController.isDeviceConnected() && BluetoothUtils.isBluetoothEnabled(activity)) {
                    connecting = true;
                    titleText.setText(R.string.ixtetec_device_connecting);
                    headTitle.setText(R.string.ixtetec_device_connecting);
                    handringIcon.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    circleIcon.setImageResource(R.drawable.ixtetec_state_circel);

                    startRotate();
                }
            }
        }

        // Turns the switch on at once, then starts the 9000 ms repeat.
        if(deviceConnected) {
            CommandSender.getInstance().setSwitchOpen(true, null);
            handler.postDelayed(syncRunnable, 9000);
        }
    }

    /**
     * Reuses one UITemperature instance and adds it only if it is not already a child, since
     * adding a view that already has a parent throws IllegalStateException.
     */
    @Override
    public final void addTemperatureView() {
        if(temperatureView == null) {
            temperatureView = new UITemperature(activity, this);
        }

        boolean exist = false;
        for(int i = 0; i < content1Layout.getChildCount(); i++) {
            View view = content1Layout.getChildAt(i);
            if(temperatureView == view) {
                exist = true;
            }
        }

        if(!exist) {
            content1Layout.addView(temperatureView);
        }
    }

    @Override
    public final void removeTemperatureView() {
        // removeView has no effect if the card is not currently in content1Layout.
        if(temperatureView != null) {
            content1Layout.removeView(temperatureView);
        }
    }

    @Override
    public final void startRotate() {
        // Sets the view's rotation property on each frame instead of using the animation matrix,
        // so the last angle stays after clearAnimation; stopRotate resets it. One full turn takes
        // 1500 ms, repeating forever at a constant speed, and each call replaces the previous
        // animation.
        Animation rotateAnim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, an interpolatedTime of 0.25 gives 90 degrees.
                final float degrees = interpolatedTime * 360f;
                circleIcon.setRotation(degrees);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        circleIcon.startAnimation(rotateAnim);
    }

    @Override
    public final void stopRotate() {
        // 升级中不要停
        if(updating || connecting) {
            return;
        }

        // Clearing the animation alone would leave the circle at whatever angle the last frame
        // set, so the rotation is reset to 0 as well.
        circleIcon.clearAnimation();
        circleIcon.setRotation(0);
    }

    /**
     * Drives the header effects. showHeader is true while the header is expanded. scrollToTop
     * marks that the view reached y <= 0, so the next positive scroll refreshes the display.
     * headerShowed marks a pull deep enough to start a sync on release. pullAction is true from
     * pull start until restore.
     */
    private final TDScrollView.OnScrollChangedListener scrollListener = new TDScrollView.OnScrollChangedListener() {
        private boolean showHeader = true;
        private boolean scrollToTop = false;
        private boolean headerShowed = false;
        private boolean pullAction = false;

        @Override
        public void onPullStart(TDScrollView scrollView) {
            pullAction = true;
            // Nothing changes during an update. Otherwise either device type, if logged in and not
            // already syncing, shows the pull-down prompt and clears any earlier arming.
            if(!updating) {
                boolean isDeviceSyncing = ServiceLocator.getInstance(DeviceDataManager.class).isSyncSportData();
                boolean isHandringSyncing = ServiceLocator.getInstance(StepDataManager.class).isSportSyncing();

                if(ServiceLocator.getInstance(DeviceController.class).isDevLogin() &&
                        !isDeviceSyncing) {
                    titleText.setText(R.string.ixtetec_state_title_down);
                    headTitle.setText(R.string.ixtetec_state_title_down);
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    headerShowed = false;
                }

                if(ServiceLocator.getInstance(StepDataManager.class).isDevLogin() && !isHandringSyncing) {
                    titleText.setText(R.string.ixtetec_state_title_down);
                    headTitle.setText(R.string.ixtetec_state_title_down);
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    headerShowed = false;
                }
            }
        }

        @Override
        public void onRestored(TDScrollView scrollView) {
            pullAction = false;
            // Only a pull that passed the overscroll limit starts a sync on release: a status
            // request, plus the mode command when StepDataManager is logged in. The display is
            // refreshed either way.
            if(headerShowed) {
                headerShowed = false;
                CommandSender.getInstance().requestStatus(new BluetoothBase.OnValueListener() {
                    @Override
                    public void onValue(int result) {
                        if(result == 0) {
                            ServiceLocator.getInstance(DeviceDataManager.class).setUserSyncSportData(true);
                        }
                    }
                });

                StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
                if(stepDataManager.isLoggedIn()) {
                    ModeCommand.getInstance().send(new BluetoothBase.OnValueListener() {
                        @Override
                        public void onValue(int result) {
                            if(result == 0) {
                                ServiceLocator.getInstance(StepDataManager.class).setUserSyncingFlag(true);
                            }
                        }
                    });
                }
            }

            updateState(null);
        }

        @Override
        public void onScrolled(TDScrollView view, int x, int y, int oldx, int oldy) {
            // delta is the collapse threshold and offset is a seventh of the long screen side; for
            // example 2100 px gives an offset of 300.
            int delta = scrollThreshold;
            int offset = ScreenUtils.screenLongSide / 7;
            // Past the threshold the header collapses once, guarded by showHeader: title visible,
            // background opaque, device info hidden.
            if(y > delta) {
                if(showHeader) {
                    showHeader = false;
                    headTitle.setVisibility(View.VISIBLE);
                    scrollView.getBackground().setAlpha(255);

                    handringInfoLayout.setVisibility(View.INVISIBLE);
                }
                return;
            }

            showHeader = true;
            headTitle.setVisibility(View.INVISIBLE);
            handringInfoLayout.setVisibility(View.VISIBLE);

            if(y > 0) {
                if(scrollToTop) {
                    scrollToTop = false;
                    updateState(null);
                }

                // Worked example: with delta 200 and y 100, rate is 0.5, s is 1 - 0.5/1.5 ≈ 0.667
                // and a is 0.5. The circle tilts 45 degrees, the title grows to 13.5, and the
                // background alpha becomes 127.
                float rate = ((float)y) / (float)delta;
                float s = 1 - rate / 1.5f;
                float a = 1 - rate;
                circleIcon.setRotationX(rate * 90);
                circleIcon.setAlpha(s);
                circleIcon.setScaleX(s);
                circleIcon.setScaleY(s);
                handringIcon.setAlpha(s);
                handringIcon.setScaleX(a);
                handringIcon.setScaleY(a);

                float size = 12f + (rate * 3);
                titleText.setTextSize(size);
                syncTitle.setTextSize(size);

                // Clamps the alpha to 0..255, because rate passes 1 when y nears delta.
                scrollView.getBackground().setAlpha((int)Math.min(255, Math.max(rate * 255, 0)));

                ((RelativeLayout.LayoutParams)circleIcon.getLayoutParams()).topMargin = circleParams.topMargin - y / 2;
                ((RelativeLayout.LayoutParams)titleRootLayout.getLayoutParams()).topMargin = titleRootParams.topMargin - y;
                ((RelativeLayout.LayoutParams)handringIcon.getLayoutParams()).topMargin = handringIconParams.topMargin - y / 2;

                // Puts the picture back to its recorded bounds and height, undoing any stretch
                // from an earlier pull.
                statePic.layout(picRect.left, picRect.top, picRect.right, picRect.bottom);
                ((RelativeLayout.LayoutParams)statePic.getLayoutParams()).height = picParams.height;
            }
            else {
                // At y <= 0 the view is at the top or being pulled down, so all scroll shrink
                // effects are reset to full size and full opacity.
                scrollToTop = true;

                circleIcon.setRotationX(0);
                circleIcon.setAlpha(1.0f);
                circleIcon.setScaleX(1.0f);
                circleIcon.setScaleY(1.0f);
                handringIcon.setAlpha(1.0f);
                handringIcon.setScaleX(1.0f);
                handringIcon.setScaleY(1.0f);

                titleText.setTextSize(12f);
                syncTitle.setTextSize(12f);

                ((ScrollView)scrollView).getBackground().setAlpha(0);

                // Within one offset of pulling, the header stretches in proportion to the pull.
                if(y >= -offset) {
                    // Stretching stops at half the offset. For example, with offset 300 and y -100
                    // the circle widens by 25 px on each side, its bottom moves 50 px, and its
                    // params become the resting width plus 50 in both dimensions.
                    if(y >= -offset / 2) {
                        circleIcon.layout(circleRect.left + y / 4, circleRect.top,
                                circleRect.right - y / 4, circleRect.bottom - y / 2);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)circleIcon.getLayoutParams();
                        params.topMargin = circleParams.topMargin;
                        params.width = circleParams.width - y / 2;
                        params.height = circleParams.width - y / 2;

                        titleRootLayout.layout(titleRootRect.left, titleRootRect.top - y / 2, titleRootRect.right, titleRootRect.bottom - y / 2);
                        params = (RelativeLayout.LayoutParams)titleRootLayout.getLayoutParams();
                        params.topMargin = titleRootParams.topMargin - y / 2;

                        handringIcon.layout(handringIconRect.left, handringIconRect.top - y / 4, handringIconRect.right, handringIconRect.bottom - y / 4);
                        params = (RelativeLayout.LayoutParams)handringIcon.getLayoutParams();
                        params.topMargin = handringIconParams.topMargin - y / 4;
                    }

                    DeviceDataManager deviceDataManager = ServiceLocator.getInstance(DeviceDataManager.class);
                    boolean syncing = deviceDataManager.isSyncSportData();
                    // Spins the circle with the pull when logged in and idle: y -150 with offset
                    // 300 gives rate -0.5, so 180 degrees.
                    if(deviceConnected && !syncing && !updating) {
                        float rate = ((float)y) / (float)offset;
                        float degrees = Math.abs(rate) * 360;
                        circleIcon.setRotation(degrees);
                    }
                }
                else {
                    // 超出回弹
                    circleIcon.layout(circleRect.left - offset / 8, circleRect.top, circleRect.right + offset / 8, circleRect.bottom + offset / 4);
                    // Past the offset, everything is held at the maximum stretch. With offset 300
                    // the circle grows by 75 px, moves 37 px out on each side, and the title moves
                    // down 75 px.
                    ViewGroup.LayoutParams params = circleIcon.getLayoutParams();
                    params.width = circleParams.width + (offset / 4);
                    params.height = circleParams.width + (offset / 4);

                    titleRootLayout.layout(titleRootRect.left, titleRootRect.top + offset / 4, titleRootRect.right, titleRootRect.bottom + offset / 4);
                    ((RelativeLayout.LayoutParams)titleRootLayout.getLayoutParams()).topMargin = titleRootParams.topMargin + offset / 4;

                    handringIcon.layout(handringIconRect.left, handringIconRect.top + offset / 8, handringIconRect.right, handringIconRect.bottom + offset / 8);
                    ((RelativeLayout.LayoutParams)handringIcon.getLayoutParams()).topMargin = handringIconParams.topMargin + offset / 8;

                    // 拉动
                    DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
                    StepDataManager stepDataManager = ServiceLocator.getInstance(StepDataManager.class);
                    // A sync is armed only during a user pull, when either device type is active,
                    // no sync, connection or update is running, and Bluetooth is on.
                    boolean isLogin = deviceController.isDeviceConnected() || stepDataManager.isLoggedIn();

                    DeviceDataManager deviceDataManager = ServiceLocator.getInstance(DeviceDataManager.class);
                    boolean syncing = deviceDataManager.isSyncSportData();

                    if(isLogin && pullAction && !syncing && !connecting && !updating) {
                        if(BluetoothUtils.isBluetoothEnabled(activity)) {
                            titleText.setText(R.string.ixtetec_state_title_start_sync);
                            headTitle.setText(R.string.ixtetec_state_title_start_sync);
                            headerShowed = true;
                        }
                    }

                    // Checks GPS on every overscroll event; dialogShown keeps this from opening
                    // more than one dialog.
                    checkLocation();
                }

                // The picture grows by the pull distance in every y <= 0 case; for example y -100
                // adds 100 px to its height.
                statePic.layout(picRect.left, picRect.top, picRect.right, picRect.bottom - y);
                ((RelativeLayout.LayoutParams)statePic.getLayoutParams()).height = picParams.height - y;
            }
        }
    };

    /**
     * Prefers the bracelet and falls back to the shoe. It does nothing when neither is bound, and
     * otherwise opens the settings screen with the product info, which may be null, under
     * "DeviceData".
     */
    private final ThrottledClickListener stepInfoClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
            DeviceInfo info = deviceController.getBraceletDevice();
            if (info == null || info.unBind) {
                info = deviceController.getShoeDevice();
            }

            if (info == null || info.unBind) {
                return;
            }
            ProductInfo deviceInfo = deviceController.getDeviceInfo(info.devId);

            BraceletSettingFragment settingFragment = new BraceletSettingFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceData", deviceInfo);
            settingFragment.setArguments(bundle);
            startFragment(settingFragment);
        }
    };

    private final ThrottledClickListener backClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            popFragmentSilently();
        }
    };

    /**
     * Stores the GPS state and returns true only when GPS is on. When it is off, the method
     * returns false whether it opens the dialog now or one is already showing.
     */
    public final boolean checkLocation() {
        // 检查定位服务是否开启
        locationEnabled = PermissionHelper.isGpsEnabled(activity);
        if(!locationEnabled) {
            // 有弹框时，不要再弹框
            if(dialogShown) {
                return false;
            }
            // Set before the dialog is built so that a nested check cannot open a second one.
            dialogShown = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            DialogConfirm alertDialogCustom = new DialogConfirm(super.activity, this,
                            super.activity.getResources().getString(R.string.ixtetec_device_location_open_title),
                            super.activity.getResources().getString(R.string.ixtetec_device_location_open_content),
                            null);
            builder.setView(alertDialogCustom);
            final AlertDialog dialog = builder.create();
            // Touches outside do not dismiss it; the confirm and cancel buttons go through
            // LocationDialogListener, which clears dialogShown.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            // The listener holds both the fragment and this dialog so it can reset the flag and
            // dismiss the dialog.
            alertDialogCustom.setListener(new LocationDialogListener(this, dialog));
            dialog.show();

            return false;
        }
        return true;
    }

    /**
     * Package-private hooks that let LocationDialogListener update state it cannot reach
     * otherwise.
     */
    void setDialogShown(boolean dialogShown) {
        this.dialogShown = dialogShown;
    }

    /**
     * Returns the stored value so the caller can test it in the same expression.
     */
    boolean setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
        return locationEnabled;
    }

    BaseActivity getHostActivity() {
        return activity;
    }

    /**
     * The Boolean has three cases: null decides the bind overlay from the Bluetooth state, false
     * shows it with the false state, and true removes it. Does nothing while connecting or
     * updating.
     */
    public void updateState(Boolean connected) {
        if(connecting || updating) {
            return;
        }

        circleIcon.setRotation(0);

        // 检查是否有绑定设备
        DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
        DeviceInfo info = deviceController.getBraceletDevice();
        if (info == null || info.unBind) {
            info = deviceController.getShoeDevice();
        }

        {
            // The overlay is found by its tag and created only when the lookup fails, so
            // rootLayout holds at most one.
            UIDeviceBind uiDeviceBind = (UIDeviceBind) rootLayout.findViewWithTag("UIDeviceBind");

            if (info != null && !info.unBind) {
                // After a bound device has been seen, unbinding later removes the overlay instead
                // of showing the true prompt.
                bindPrompted = true;
                if (connected == null) {
                    boolean enabled = BluetoothUtils.isBluetoothEnabled(super.activity);
                    if (!enabled) {
                        if (uiDeviceBind == null) {
                            uiDeviceBind = new UIDeviceBind(super.activity, this, false);
                            uiDeviceBind.setTag("UIDeviceBind");
                            rootLayout.addView(uiDeviceBind);
                        } else {
                            uiDeviceBind.setBindState(false);
                        }
                    } else {
                        if (uiDeviceBind != null) {
                            rootLayout.removeView(uiDeviceBind);
                        }
                    }
                } else if(!connected) {
                    if (uiDeviceBind == null) {
                        uiDeviceBind = new UIDeviceBind(super.activity, this, false);
                        uiDeviceBind.setTag("UIDeviceBind");
                        rootLayout.addView(uiDeviceBind);
                    } else {
                        uiDeviceBind.setBindState(false);
                    }
                } else {
                    if (uiDeviceBind != null) {
                        rootLayout.removeView(uiDeviceBind);
                    }
                }

                // 判断手环/跑鞋是否连接上
                boolean isLogin = false;
                // devType 1 asks DeviceController and devType 2 asks StepDataManager; any other
                // value leaves isLogin false and shows the disconnected state.
                if (info.devType == 1) {
                    isLogin = deviceController.isDevLogin();
                } else if (info.devType == 2) {
                    StepDataManager step = ServiceLocator.getInstance(StepDataManager.class);
                    isLogin = step.isDevLogin();
                }

                if (!isLogin) {
                    titleText.setText(R.string.ixtetec_disconnect);
                    headTitle.setText(R.string.ixtetec_disconnect);
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    handringIcon.setVisibility(View.INVISIBLE);
                    circleIcon.setImageResource(R.drawable.ixtetec_state_circel_noconnect);
                    deviceConnected = false;
                } else {
                    ProductInfo deviceInfo = deviceController.getDeviceInfo(info.devId);
                    // Shows the product name, or the unknown-device text when there is no product
                    // info for the id.
                    titleText.setText(deviceInfo == null ? activity.getResources().getString(R.string.ixtetec_unknown_device) : deviceInfo.name);
                    headTitle.setText(deviceInfo == null ? activity.getResources().getString(R.string.ixtetec_unknown_device) : deviceInfo.name);
                    handringIcon.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    syncTitle.setVisibility(View.INVISIBLE);
                    circleIcon.setImageResource(R.drawable.ixtetec_state_circel);
                    deviceConnected = true;

                    if(deviceInfo != null) {
                        // Only a product whose desc contains this fixed text gets the temperature
                        // card. Only the no-device branch removes that card.
                        if(deviceInfo.desc.contains("手表")) {
                            addTemperatureView();
                        }
                    }
                }
            } else {
                // The first refresh with no bound device shows the overlay in its true state;
                // later ones remove it.
                if (!bindPrompted) {
                    bindPrompted = true;
                    if (uiDeviceBind == null) {
                        uiDeviceBind = new UIDeviceBind(super.activity, this, true);
                        uiDeviceBind.setTag("UIDeviceBind");
                        rootLayout.addView(uiDeviceBind);
                    } else {
                        uiDeviceBind.setBindState(true);
                    }
                } else {
                    if (uiDeviceBind != null) {
                        rootLayout.removeView(uiDeviceBind);
                    }
                }

                // 设备列表为空时，状态显示为“设备未绑定”
                titleText.setText(R.string.ixtetec_not_bind);
                headTitle.setText(R.string.ixtetec_not_bind);
                titleText.setVisibility(View.VISIBLE);
                syncTitle.setVisibility(View.INVISIBLE);
                handringIcon.setVisibility(View.INVISIBLE);
                circleIcon.setImageResource(R.drawable.ixtetec_state_circel_nobind);
                deviceConnected = false;

                removeTemperatureView();
            }
        }
    }

    @Override
    public void popBackStackTo(boolean addAnim, String backTag) {
        // 主Fragment返回后，确保未选中设备
        DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
        // Clears the selected device before leaving this screen.
        deviceController.selectDevice(null);
        super.popBackStackTo(addAnim, backTag);
    }

    public void removeSubView(View view) {
        rootLayout.removeView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DeviceController deviceController = ServiceLocator.getInstance(DeviceController.class);
        if(deviceController.isDeviceConnected()) {
            // Hiding the fragment turns the switch off and cancels the timer; showing it turns the
            // switch on and starts a new 9000 ms chain.
            CommandSender.getInstance().setSwitchOpen(!hidden, null);
            if(hidden) {
                handler.removeCallbacks(syncRunnable);
            }
            else {
                handler.postDelayed(syncRunnable, 9000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations in initEvents and cancels the timer, so no callback touches
        // views after they are destroyed.
        ServiceLocator.getInstance(DeviceDataManager.class).unregisterListener(connectionListener);
        ServiceLocator.getInstance(DeviceController.class).removeListener(deviceListener);
        ServiceLocator.getInstance(StepDataManager.class).removeListener(syncListener);
        HandRingService.getInstance().removeListener(serviceListener);
        RunSpriteService.getInstance().removeListener(syncServiceListener);
        handler.removeCallbacks(syncRunnable);
        super.onDestroyView();
    }
}
