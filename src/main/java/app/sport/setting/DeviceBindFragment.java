/*
 * Runs a six-page wizard that scans for a Bluetooth device of the type given in the arguments,
 * connects to the row the user picks, and asks the device to bind to the current user, with an
 * unbind-code path when the device belongs to another account. The int state indexes both the
 * visible page and the step indicator, and only setState assigns it. A Timer snapshots scan
 * results every three seconds and posts them to the main-thread handler, which rebuilds the device
 * rows. Connection, bind and sync results arrive through listeners registered in initViews and
 * removed in onDestroyView. Two handler-driven 20-second countdowns turn a missing reply into a
 * timeout dialog.
 */
package app.sport.setting;

import app.bluetooth.BleConnectionManager;
import app.bluetooth.BluetoothBase;
import app.bluetooth.HandRingService;
import app.bluetooth.JumpRopeService;
import app.bluetooth.RunSpriteService;
import app.command.AccountRequests;
import app.protocol.legacy.SessionBinder;
import app.command2.BindCommand;
import app.bluetooth2.BluetoothUtils;
import app.device.sync.DeviceController;
import app.device.sync.DeviceLoginManager;
import app.device.sync.ServiceLocator;
import app.device.sync.StepDataManager;
import app.device.model.DeviceInfo;
import app.device.model.NamedItem;
import app.device.model.ProductInfo;
import app.core.device.ui.listener.ThrottledClickListener;
import app.imageloader.ImageLoader;
import app.ui.fragment.base.BaseFragment;
import app.util.DataUtil;
import app.util.NetworkUtil;
import app.util.PermissionHelper;
import app.util.ToastUtil;
import app.core.framework.view.listener.OnSingleClickListener;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecFragmentBluetoothSearchBinding;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.dialog.DialogTips;
import com.ixtetec.device.view.ui.UIDeviceFind;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceBindFragment extends BaseFragment
{
	public IxtetecFragmentBluetoothSearchBinding binding;
	/**
	 * Rows currently in deviceLayout, in the same order as the sorted and filtered scan results,
	 * so row n always shows the nth result that passed the filter.
	 */
	public ArrayList<UIDeviceFind> deviceList = new ArrayList<>();
	/**
	 * Non-null only between startScan and stopScan; startScan cancels any older timer first, so at
	 * most one snapshot task runs.
	 */
	public Timer scanTimer = null;
	/**
	 * The tip or code dialog being tracked. Most code paths dismiss it before showing a new one,
	 * and confirm callbacks set it to null so a later dismiss never hits a closed dialog.
	 */
	public Dialog dialog = null;
	/**
	 * Location prompt kept separately from dialog so that showLocationDialog can check isShowing
	 * and never stack two prompts.
	 */
	public AlertDialog confirmDialog;
	/**
	 * Chosen from deviceData.typeId in onCreateView; for any type other than 1, 2 or 3 it stays
	 * null, which is why most uses are null-checked.
	 */
	public BleConnectionManager controller = null;
	/**
	 * Set when binding succeeds or the back button is pressed; the reply callbacks in requestBind,
	 * requestOutbind and startOutbind, and ConnectionListener.onTimeout, check it and skip their
	 * failure dialogs once it is true.
	 */
	public boolean bound = false;
	/**
	 * True while the wizard wants scanning; stopScan leaves it set so onResume and a
	 * Bluetooth-enabled event can restart the scan, and only cancelScan clears it.
	 */
	public boolean scanning = false;
	/**
	 * True from sending a bind request until a reply, error or timeout; the result handlers show a
	 * failure dialog only while it is set and then clear it, so one request produces at most one
	 * such dialog.
	 */
	public boolean bindRequested = false;
	/**
	 * Same role as bindRequested, for the unbind check started by requestOutbind.
	 */
	public boolean outbindRequested = false;
	/**
	 * Cleared when Next is pressed on page 0; after that, a Bluetooth-enabled event moves straight
	 * to page 1.
	 */
	public boolean scanEnabled = true;
	/**
	 * Seconds shown in the bind countdown; requestBind sets it to 20 and BindCountdownTask
	 * decrements it once per second.
	 */
	public int bindCountdown = 0;
	public int outbindCountdown = 0;
	/**
	 * Starts at -1 so the first setState(0) is not swallowed by the same-state guard.
	 */
	public int state = -1;
	public ProductInfo deviceData;
	/**
	 * These three lists are parallel and indexed by state 0 to 5; initViews fills them in page
	 * order.
	 */
	public final List<View> pageViews = new ArrayList();
	public final List<TextView> stepTitles = new ArrayList();
	public final List<ImageView> stepIcons = new ArrayList();

	/**
	 * Bound to the main looper so timer results and countdown ticks touch views only on the main
	 * thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Single instances so that removeCallbacks can cancel exactly the pending countdown ticks.
	 */
	public final Runnable bindCountdownRunnable = new BindCountdownTask(this);
	public final Runnable outbindCountdownRunnable = new OutbindCountdownTask(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = DataBindingUtil.inflate(inflater, R.layout.ixtetec_fragment_bluetooth_search, container, false);
		rootView = binding.getRoot();
		// Type 1, 2 and 3 each map to their own service singleton; with no arguments or another
		// type, controller stays null and scanning does nothing.
		if (getArguments() != null)
		{
			deviceData = (ProductInfo) getArguments().getSerializable("DeviceData");
			if (deviceData != null)
			{
				if (deviceData.typeId == 1)
				{
					controller = HandRingService.getInstance();
				}
				else
				{
					if (deviceData.typeId == 2)
					{
						controller = RunSpriteService.getInstance();
					}
					else
					{
						if (deviceData.typeId == 3)
						{
							controller = JumpRopeService.getInstance();
						}
					}
				}
			}
		}
		// Must run after controller is chosen, because initViews resets and registers a listener
		// on it.
		initViews();
		return rootView;
	}

	public final void initViews()
	{
		binding.head.setTitle("添加设备");
		binding.head.setListener(headListener);
		binding.btnNext.setOnClickListener(buttonClickListener);
		binding.confirmCheck.setOnClickListener(toggleClickListener);
		binding.confirmText.setOnClickListener(toggleClickListener);
		Glide.with(activity).load(R.drawable.ixtetec_icon_ble_search).into(binding.searchImage);
		if (deviceData != null)
		{
			ImageLoader.loadImageWithError(binding.deviceIcon, deviceData.iconUrl);
			binding.deviceTitle.setText(String.format(Locale.getDefault(), "添加%s", new Object[] {
				deviceData.name
			}));
		}
		// The add order defines the index that setState compares against state, so pages, titles
		// and icons must stay in step.
		pageViews.add(binding.stepPage1);
		pageViews.add(binding.stepPage2);
		pageViews.add(binding.stepPage3);
		pageViews.add(binding.stepPage4);
		pageViews.add(binding.stepPage5);
		pageViews.add(binding.stepPage6);
		stepTitles.add(binding.stepText1);
		stepTitles.add(binding.stepText2);
		stepTitles.add(binding.stepText3);
		stepTitles.add(binding.stepText4);
		stepTitles.add(binding.stepText5);
		stepTitles.add(binding.stepText6);
		stepIcons.add(binding.stepIcon1);
		stepIcons.add(binding.stepIcon2);
		stepIcons.add(binding.stepIcon3);
		stepIcons.add(binding.stepIcon4);
		stepIcons.add(binding.stepIcon5);
		stepIcons.add(binding.stepIcon6);
		if (controller != null)
		{
			// Resets any scan state the shared service singleton kept from earlier use.
			controller.resetScanState();
		}
		// Listeners are keyed by this class name and removed again in onDestroyView; the services
		// are long-lived singletons that would otherwise keep calling this fragment.
		ServiceLocator.getInstance(DeviceController.class).addListener(bindEventListener, DeviceBindFragment.class.getName());
		ServiceLocator.getInstance(StepDataManager.class).addListener(deviceStateListener, DeviceBindFragment.class.getName());
		if (controller != null)
		{
			controller.addListener(connectionListener, DeviceBindFragment.class.getName());
		}
		// Because state starts at -1, this shows page 0 and hides the other five.
		setState(0);
	}

	public final UIHead.HeadListener headListener = new UIHead.HeadListener()
	{
		@Override
		public void onBackClick()
		{
			// Marking bound before leaving makes any bind reply still in flight skip its failure
			// dialog.
			bound = true;
			popFragmentSilently();
		}

		@Override
		public void onViewClick(View view)
		{
		}
	};

	public final OnSingleClickListener buttonClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View view)
		{
			// On page 0 the button checks Bluetooth and starts scanning, on page 2 it only asks
			// the user to pick a row (rows start binding themselves), on page 4 it retries from
			// scanning and on page 5 it closes; setState hides it on pages 1 and 3.
			if (state == 0)
			{
				// Cleared before the Bluetooth check, so if the user has to turn Bluetooth on,
				// ConnectionListener.onResult can continue to page 1 without another tap.
				scanEnabled = false;
				if (checkBluetoothEnabled())
				{
					setState(1);
				}
			}
			else
			{
				if (state == 2)
				{
					ToastUtil.showToast(activity, "请选中一个设备");
				}
				else
				{
					if (state == 4)
					{
						setState(1);
					}
					else
					{
						if (state == 5)
						{
							popFragmentSilently();
						}
					}
				}
			}
		}
	};

	/**
	 * Both the check box and its label flip the selection; Next stays enabled only while it is
	 * selected.
	 */
	public final View.OnClickListener toggleClickListener = (View.OnClickListener) view -> {
		binding.confirmCheck.setSelected(!binding.confirmCheck.isSelected());
		binding.btnNext.setEnabled(binding.confirmCheck.isSelected());
	};

	/**
	 * Moves the wizard to page ns, starting a scan on pages 1 and 2 and redirecting so page 2
	 * never shows an empty list: 1 with rows becomes 2, 2 without rows becomes 1. Example:
	 * retrying from page 4 with scanning false calls startScan, which empties deviceList, so the
	 * check below finds no rows and page 1 shows.
	 */
	public final void setState(int ns)
	{
		// A repeat call changes nothing, which also ends the mutual redirect between 1 and 2.
		if (state == ns)
		{
			return;
		}
		if ((ns == 1) || (ns == 2))
		{
			// scanning stays true while moving between pages 1 and 2, so the scan is started only
			// once per run.
			if (!scanning)
			{
				scanning = true;
				startScan();
			}
		}
		if ((ns == 1) && (!deviceList.isEmpty()))
		{
			setState(2);
			return;
		}
		if ((ns == 2) && (deviceList.isEmpty()))
		{
			setState(1);
			return;
		}
		state = ns;
		// Steps before the current one get the success icon, the current title is highlighted
		// (page 4 shows the error icon instead), and later titles are greyed. Example: state 3
		// ticks steps 0 to 2, highlights step 3 and greys 4 and 5.
		for (int i = 0; i < pageViews.size(); i++)
		{
			if (i == state)
			{
				pageViews.get(i).setVisibility(View.VISIBLE);
			}
			else
			{
				pageViews.get(i).setVisibility(View.GONE);
			}
			if (i < state)
			{
				stepIcons.get(i).setVisibility(View.VISIBLE);
				stepIcons.get(i).setImageResource(R.drawable.ixtetec_bind_suc);
			}
			else
			{
				if (i == state)
				{
					if (i == 4)
					{
						stepIcons.get(i).setVisibility(View.VISIBLE);
						stepIcons.get(i).setImageResource(R.drawable.ixtetec_bind_err);
					}
					else
					{
						stepIcons.get(i).setVisibility(View.INVISIBLE);
						stepTitles.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.ixtetec_shape_style_10));
						stepTitles.get(i).setTextColor(ContextCompat.getColor(activity, R.color.white));
					}
				}
				else
				{
					stepIcons.get(i).setVisibility(View.INVISIBLE);
					stepTitles.get(i).setBackground(ContextCompat.getDrawable(activity, R.drawable.ixtetec_shape_text_light_10));
					stepTitles.get(i).setTextColor(ContextCompat.getColor(activity, R.color.text_light));
				}
			}
		}
		// The button is hidden on pages 1 and 3 because scan and bind callbacks drive those pages.
		if ((state == 1) || (state == 3))
		{
			binding.btnNext.setVisibility(View.INVISIBLE);
		}
		else
		{
			binding.btnNext.setVisibility(View.VISIBLE);
			if (state == 4)
			{
				binding.btnNext.setText("按步骤重试");
			}
			else
			{
				if (state == 5)
				{
					binding.btnNext.setText("开始体验");
				}
				else
				{
					if (state == 0)
					{
						// Re-applies the check-box gate whenever the wizard returns to page 0.
						binding.btnNext.setEnabled(binding.confirmCheck.isSelected());
					}
					binding.btnNext.setText("下一步");
				}
			}
		}
	}

	/**
	 * Empty hook called by startScan just before scanning starts.
	 */
	public final void onScanStart()
	{
	}

	/**
	 * Empty hook called by stopScan and onDestroyView.
	 */
	public final void onScanStop()
	{
	}

	/**
	 * Requires location permission and then location services; a missing one prompts and returns,
	 * and the permission callback leaves the wizard if any permission is denied or calls startScan
	 * again when all are granted.
	 */
	public void startScan()
	{
		if (!PermissionHelper.hasLocationPermission(this.activity, false))
		{
			PermissionHelper.requestLocationPermission(this.activity, new PermissionHelper.PermissionCallback()
			{
				@Override
				public void onResult(boolean[] granted)
				{
					for (boolean b : granted)
					{
						if (!b)
						{
							popFragmentSilently();
							return;
						}
					}
					startScan();
				}
			}, false);
			return;
		}
		if (!PermissionHelper.isGpsEnabled(this.activity))
		{
			showLocationDialog();
			return;
		}
		// Removes rows from the end until both the list and the layout are empty, so every scan
		// starts without stale rows.
		while (!deviceList.isEmpty())
		{
			UIDeviceFind wifiHead = deviceList.remove(deviceList.size() - 1);
			if (wifiHead != null)
			{
				binding.deviceLayout.removeView(wifiHead);
			}
		}
		// Page 2 cannot stay open once its rows are gone.
		if (state == 2)
		{
			setState(1);
		}
		onScanStart();
		if (controller != null)
		{
			// Passes a very large timeout; the scan is reset through resetScanState in stopScan
			// and onDestroyView.
			controller.startScanWithTimeout(999999999L);
		}
		// Cancelling the old timer keeps repeated calls from onResume or Bluetooth events from
		// leaving two snapshot tasks running.
		if (scanTimer != null)
		{
			scanTimer.cancel();
			scanTimer = null;
		}
		scanTimer = new Timer();
		// First snapshot one second after start, then one every three seconds, on the Timer's own
		// thread.
		scanTimer.schedule(new DeviceScanTask(this), 1000L, 3000L);
	}


	/**
	 * 设备扫描定时器任务
	 * 负责：按信号强度排序扫描结果，并交给主线程更新设备列表
	 */
	public static class DeviceScanTask extends TimerTask {
		public final DeviceBindFragment fragment;

		public DeviceScanTask(DeviceBindFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// Works on a copy taken on the timer thread, so sorting never touches the service's
			// own collection.
			ArrayList<BluetoothBase.ScanResult> tempList = new ArrayList();
			if (fragment.controller != null)
			{
				tempList.addAll(fragment.controller.copyDevices());
			}
			// Sorts by rssi descending, strongest first. Example: -70, -40, -55 becomes -40, -55,
			// -70.
			Collections.sort(tempList, new Comparator<BluetoothBase.ScanResult>() {
				@Override
				public int compare(BluetoothBase.ScanResult o1, BluetoothBase.ScanResult o2) {
					return (o1.rssi < o2.rssi) ? 1 : ((o1.rssi > o2.rssi) ? -1 : 0);
				}
			});
			// The sorted copy is passed to the main thread because only that thread may change the
			// layout.
			fragment.handler.post(new DeviceListUpdater(this, tempList));
		}
	}

	/**
	 * 设备列表更新
	 * 负责：过滤有效设备、更新设备列表UI
	 */
	public static class DeviceListUpdater implements Runnable {
		public final DeviceScanTask task;
		public final ArrayList<BluetoothBase.ScanResult> devices;

		public DeviceListUpdater(DeviceScanTask task, ArrayList<BluetoothBase.ScanResult> devices) {
			this.task = task;
			this.devices = devices;
		}

		@Override
		public void run() {
			// count is both the number of results kept so far and the index of the row the next
			// kept result goes into.
			int count = 0;
			for (BluetoothBase.ScanResult result : devices) {
				// Drops results last seen more than 20 seconds ago and those with rssi below -65.
				if (System.currentTimeMillis() - result.timestamp > 20000L) continue;
				if (result.rssi < -65) continue;

				// Existing rows are reused by index and a new row is created only past the end.
				// Example: 2 rows and 3 kept results update rows 0 and 1 and add row 2.
				if (task.fragment.deviceList.size() <= count) {
					UIDeviceFind deviceFind = new UIDeviceFind(
							task.fragment.activity,
							task.fragment,
							result,
							task.fragment.deviceData,
							new DeviceFindListener(this)
					);
					task.fragment.deviceList.add(deviceFind);
					task.fragment.binding.deviceLayout.addView(deviceFind);
				} else {
					task.fragment.deviceList.get(count).setDevice(result);
				}
				count++;
			}

			// 每次只移除一个多余的设备视图
			if (count < task.fragment.deviceList.size()) {
				// Example: 4 rows but 1 kept result removes only row 3 on this tick, so shrinking
				// to one row takes three snapshots, about nine seconds.
				UIDeviceFind removedView = task.fragment.deviceList.remove(task.fragment.deviceList.size() - 1);
				if (removedView != null) {
					task.fragment.binding.deviceLayout.removeView(removedView);
				}
			}

			// The first non-empty snapshot moves page 1 to the device list.
			if (!task.fragment.deviceList.isEmpty() && task.fragment.state == 1) {
				task.fragment.setState(2);
			}
		}
	}

	/**
	 * 设备选中监听器
	 * 负责：触发连接流程、更新绑定状态
	 */
	public static class DeviceFindListener implements UIDeviceFind.DeviceSelectListener {
		public final DeviceListUpdater updater;

		public DeviceFindListener(DeviceListUpdater updater) {
			this.updater = updater;
		}

		@Override
		public void onDeviceSelected(BluetoothBase.ScanResult device) {
			// Ignores a null selection and stays on the current page.
			if (device == null) return;

			// Without network only a tip is shown; the page and the scan stay as they are.
			if (!NetworkUtil.isNetworkAvailable(updater.task.fragment.activity)) {
				DialogTips.showResource(
						updater.task.fragment.activity,
						R.string.ixtetec_network_err_title,
						R.string.ixtetec_network_err_content,
						-1,
						new DialogTips.TipsListener() {
							@Override
							public void onConfirm() {}
						}
				);
				return;
			}

			DeviceBindFragment fragment = updater.task.fragment;
			// Page 3 shows binding progress from 0; ConnectionListener.onError then reports the
			// connection result.
			fragment.setState(3);
			fragment.binding.bindStatus.setText(fragment.activity.getResources().getString(R.string.ixtetec_bind_binding));
			fragment.binding.bindProgress.setProgress(0);

			// Uses the same per-type singleton that onCreateView stored as controller.
			if (fragment.deviceData.typeId == 1) {
				HandRingService.getInstance().connectToDevice(device);
			} else if (fragment.deviceData.typeId == 2) {
				RunSpriteService.getInstance().connectToDevice(device);
			} else if (fragment.deviceData.typeId == 3) {
				JumpRopeService.getInstance().connectToDevice(device);
			}

			// cancelScan also clears scanning, so onResume and Bluetooth events will not restart
			// the scan during binding.
			fragment.cancelScan();
		}
	}

	/**
	 * Stops the timer and resets the controller scan but keeps scanning set, so onResume can
	 * restart it; cancelScan is the full stop.
	 */
	public void stopScan()
	{
		onScanStop();
		if (controller != null)
		{
			controller.resetScanState();
		}
		if (scanTimer != null)
		{
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	public void cancelScan()
	{
		stopScan();
		scanning = false;
	}

	@Override
	public void popBackStackTo(boolean effect, String key)
	{
		// Clears the selected device in DeviceController before leaving the wizard.
		ServiceLocator.getInstance(DeviceController.class).selectDevice((DeviceInfo) null);
		super.popBackStackTo(effect, key);
	}

	public final BluetoothBase.LoginListener connectionListener = new ConnectionListener(this);

	/**
	 * 蓝牙连接状态监听器
	 * 负责：处理蓝牙启用状态变更、连接结果与连接断开
	 */
	public static class ConnectionListener extends BluetoothBase.LoginListener {
		public final DeviceBindFragment fragment;

		public ConnectionListener(DeviceBindFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResult(boolean enabled) {
			// When Bluetooth turns on, an interrupted scan is restarted, and if Next was already
			// pressed on page 0 the wizard moves to page 1. When it turns off,
			// checkBluetoothEnabled asks to enable it and returns to page 0.
			if (enabled) {
				if (fragment.scanning) {
					fragment.startScan();
				}
				if (!fragment.scanEnabled) {
					fragment.setState(1);
				}
			} else {
				fragment.checkBluetoothEnabled();
			}
		}

		@Override
		public void onError(int errorCode) {
			// A non-zero code means the connection failed: a tip is shown and closing it opens
			// page 4. Zero means connected, so progress goes to 30 and the bind request is sent.
			if (errorCode != 0) {
				if (fragment.dialog != null) {
					fragment.dialog.dismiss();
					fragment.dialog = null;
				}
				fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_connect_fail, -1, () -> {
					fragment.dialog = null;
					fragment.setState(4);
				});
			} else {
				fragment.binding.bindProgress.setProgress(30);
				fragment.requestBind();
			}
		}

		@Override
		public void onTimeout() {
			// Acts only while binding on page 3, not scanning and not bound; disconnects at other
			// times are ignored.
			if (fragment.bound || fragment.scanning || fragment.state != 3) return;

			if (fragment.dialog != null) {
				fragment.dialog.dismiss();
				fragment.dialog = null;
			}
			fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_disconnect, -1, new DisconnectListener(this));
			// Clearing both flags and both countdowns stops the timeout dialogs from following the
			// disconnect dialog.
			fragment.bindRequested = false;
			fragment.outbindRequested = false;
			fragment.handler.removeCallbacks(fragment.bindCountdownRunnable);
			fragment.handler.removeCallbacks(fragment.outbindCountdownRunnable);
		}
	}

	/**
	 * Closing the disconnect tip opens the retry page 4.
	 */
	public static class DisconnectListener implements DialogTips.TipsListener {
		public final ConnectionListener listener;

		public DisconnectListener(ConnectionListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			listener.fragment.setState(4);
		}
	}

	public final DeviceController.DeviceListener bindEventListener = new BindEventListener(this);

	/**
	 * 绑定事件监听器
	 * 负责：接收设备服务事件（更新绑定、解绑确认、电量不足等）
	 */
	public static class BindEventListener implements DeviceController.DeviceListener {
		public final DeviceBindFragment fragment;

		public BindEventListener(DeviceBindFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onStatusResult(int result) {
			// Result 0 raises progress to 60 and sends the bind request again; any other result
			// shows an unbind-failed tip that leads to page 4.
			if (result == 0) {
				if (fragment.dialog != null) {
					fragment.dialog.dismiss();
					fragment.dialog = null;
				}
				fragment.binding.bindStatus.setText(fragment.activity.getResources().getString(R.string.ixtetec_bind_binding));
				fragment.binding.bindProgress.setProgress(60);
				fragment.requestBind();
			} else {
				if (fragment.dialog != null) {
					fragment.dialog.dismiss();
					fragment.dialog = null;
				}
				fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new OutbindFailRetryListener(this));
			}
		}

		@Override
		public void onStartResult(int result) {
			// The unbind countdown stops whatever the result; 0 opens the code dialog, and a
			// failure tip appears only if the request is still pending.
			fragment.handler.removeCallbacks(fragment.outbindCountdownRunnable);
			if (result == 0) {
				fragment.outbindRequested = false;
				fragment.buildCodeInputDialog();
			} else {
				if (fragment.outbindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, new OutbindFailListener(this));
				}
				fragment.outbindRequested = false;
			}
		}

		@Override
		public void onLoginResult(int result) {
			// Stops the bind countdown, then: 0 means binding is under way (progress 75, waiting
			// for sync), 3 offers to unbind from the other account, 2 shows the low-power tip, and
			// anything else shows the bind-failed tip. The last two appear only while
			// bindRequested is set.
			fragment.handler.removeCallbacks(fragment.bindCountdownRunnable);
			if (result == 0) {
				fragment.binding.bindStatus.setText(fragment.activity.getResources().getString(R.string.ixtetec_bind_updatebind));
				fragment.binding.bindProgress.setProgress(75);
			} else if (result == 3) {
				fragment.bindRequested = false;
				fragment.showUnbindConfirm();
			} else if (result == 2) {
				if (fragment.bindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_power_low, -1, new BindPowerLowDialogListener(this));
				}
				fragment.bindRequested = false;
			} else {
				if (fragment.bindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, new BindFailOkListener(this));
				}
				fragment.bindRequested = false;
			}
		}

		@Override
		public void onDeviceInfoSynced(int result, String extra) {
			// Clearing the flag first means only the first sync report after a bind request is
			// handled.
			if (!fragment.bindRequested) return;
			fragment.bindRequested = false;

			// Each type has its own logged-in check; for any other type the method returns without
			// feedback.
			boolean devStatus = false;
			if (fragment.deviceData.typeId == 1) {
				devStatus = ServiceLocator.getInstance(DeviceController.class).isDeviceConnected();
			} else if (fragment.deviceData.typeId == 2) {
				devStatus = ServiceLocator.getInstance(StepDataManager.class).isLoggedIn();
			} else if (fragment.deviceData.typeId == 3) {
				devStatus = ServiceLocator.getInstance(DeviceLoginManager.class).isLoggedIn();
			} else {
				return;
			}

			// Success needs both a zero result and the type's logged-in check passing.
			if (result == 0 && devStatus) {
				fragment.onBindSuccess();
			} else {
				if (fragment.dialog != null) {
					fragment.dialog.dismiss();
					fragment.dialog = null;
				}
				fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_updatefail, -1, () -> {
					fragment.dialog = null;
					boolean devMode = false;
					if (fragment.deviceData.typeId == 1) {
						devMode = ServiceLocator.getInstance(DeviceController.class).isDevLogin();
					} else if (fragment.deviceData.typeId == 2) {
						devMode = ServiceLocator.getInstance(StepDataManager.class).isDevLogin();
					} else if (fragment.deviceData.typeId == 3) {
						devMode = ServiceLocator.getInstance(DeviceLoginManager.class).isDevMode();
					}
					// In dev mode an unbind command is sent first and cleanup runs in its
					// callback; otherwise cleanup runs at once. Both paths disconnect, drop the
					// selected device from the user's list, blank its fields, mark it unBind and
					// open page 4.
					if (devMode) {
						BluetoothBase.OnValueListener unbindCallback = value -> {
							fragment.controller.disconnectGatt();
							DeviceInfo deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();
							if (deviceInfo != null) {
								ServiceLocator.getInstance(DeviceController.class).removeUserDevice(deviceInfo, false);
								deviceInfo.power = 0;
								deviceInfo.resVersion = -1;
								deviceInfo.resId = -1;
								deviceInfo.devName = "";
								deviceInfo.devNo = "";
								deviceInfo.devBT = "";
								deviceInfo.mfName = "";
								deviceInfo.swRev = "";
								deviceInfo.swId = "";
								deviceInfo.moduleNum = "";
								deviceInfo.sn = "";
								deviceInfo.unBind = true;
							}
							fragment.setState(4);
						};
						if (fragment.deviceData.typeId == 1) {
							AccountRequests.getInstance().sendUnbind(unbindCallback);
						} else if (fragment.deviceData.typeId == 2) {
							BindCommand.getInstance().unbind(unbindCallback);
						} else if (fragment.deviceData.typeId == 3) {
							SessionBinder.getInstance().sendUnbind(unbindCallback);
						}
					} else {
						fragment.controller.disconnectGatt();
						DeviceInfo deviceInfo = ServiceLocator.getInstance(DeviceController.class).getSelectedDevice();
						if (deviceInfo != null) {
							ServiceLocator.getInstance(DeviceController.class).removeUserDevice(deviceInfo, false);
							deviceInfo.power = 0;
							deviceInfo.resVersion = -1;
							deviceInfo.resId = -1;
							deviceInfo.devName = "";
							deviceInfo.devNo = "";
							deviceInfo.devBT = "";
							deviceInfo.mfName = "";
							deviceInfo.swRev = "";
							deviceInfo.swId = "";
							deviceInfo.moduleNum = "";
							deviceInfo.sn = "";
							deviceInfo.unBind = true;
						}
						fragment.setState(4);
					}
				});
			}
		}
	}

	/**
	 * Unlike the other failure tips this returns to scanning on page 1, not to page 4.
	 */
	public static class BindPowerLowDialogListener implements DialogTips.TipsListener {
		public final BindEventListener listener;

		public BindPowerLowDialogListener(BindEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			if (listener.fragment.controller != null) {
				listener.fragment.controller.disconnectGatt();
			}
			listener.fragment.setState(1);
		}
	}

	/**
	 * Disconnects and opens page 4; OutbindFailListener and OutbindFailRetryListener below do the
	 * same.
	 */
	public static class BindFailOkListener implements DialogTips.TipsListener {
		public final BindEventListener listener;

		public BindFailOkListener(BindEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			listener.fragment.controller.disconnectGatt();
			listener.fragment.setState(4);
		}
	}

	public static class OutbindFailListener implements DialogTips.TipsListener {
		public final BindEventListener listener;

		public OutbindFailListener(BindEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			listener.fragment.controller.disconnectGatt();
			listener.fragment.setState(4);
		}
	}

	public static class OutbindFailRetryListener implements DialogTips.TipsListener {
		public final BindEventListener listener;

		public OutbindFailRetryListener(BindEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			listener.fragment.controller.disconnectGatt();
			listener.fragment.setState(4);
		}
	}

	/**
	 * Sets progress to 100, marks the device ready in DeviceController and sets bound so any late
	 * failure callback skips its dialog.
	 */
	public void onBindSuccess()
	{
		binding.bindStatus.setText(activity.getResources().getString(R.string.ixtetec_bind_success));
		binding.bindProgress.setProgress(100);
		ServiceLocator.getInstance(DeviceController.class).setPowerReady(true);
		bound = true;
		// The full progress bar stays visible for 200 ms before page 5 replaces it.
		rootView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				setState(5);
			}
		}, 200L);
	}

	public final StepDataManager.StepDataListener deviceStateListener = new DeviceStateListener(this);

	/**
	 * 设备状态监听器
	 * 负责：处理绑定状态码（更新绑定、解绑确认、电量低、绑定失败）
	 */
	public static class DeviceStateListener implements StepDataManager.StepDataListener {
		public final DeviceBindFragment fragment;

		public DeviceStateListener(DeviceBindFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSyncCodeChanged(int status) {
			// Same code scheme as BindEventListener.onLoginResult, reported through
			// StepDataManager; the bind countdown stops for any code.
			fragment.handler.removeCallbacks(fragment.bindCountdownRunnable);

			if (status == 0) {
				// 更新绑定
				fragment.binding.bindStatus.setText(fragment.activity.getResources().getString(R.string.ixtetec_bind_updatebind));
				fragment.binding.bindProgress.setProgress(75);
			} else if (status == 3) {
				fragment.bindRequested = false;
				// This confirm dialog is not stored in dialog, so later dismiss calls do not close
				// it.
				DialogConfirm.showResource(fragment.activity, R.string.ixtetec_connect_dis_des, R.string.ixtetec_connect_unbind_runspirit, 3, new UnbindConfirmListener(this));
			} else if (status == 2) {
				// 电量太低
				if (fragment.bindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_power_low, -1, new BindPowerLowListener(this));
				}
				fragment.bindRequested = false;
			} else {
				// 绑定失败
				if (fragment.bindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(fragment.activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, new BindFailListener(this));
				}
				fragment.bindRequested = false;
			}
		}
	}

	/**
	 * Confirm sends the bind request again; cancel disconnects and goes back to scanning on page
	 * 1.
	 */
	public static class UnbindConfirmListener implements DialogConfirm.ConfirmListener {
		public final DeviceStateListener listener;

		public UnbindConfirmListener(DeviceStateListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.requestBind();
		}

		@Override
		public void onCancel() {
			listener.fragment.dialog = null;
			listener.fragment.controller.disconnectGatt();
			listener.fragment.setState(1);
		}
	}

	/**
	 * Disconnects, if a controller exists, and returns to scanning on page 1.
	 */
	public static class BindPowerLowListener implements DialogTips.TipsListener {
		public final DeviceStateListener listener;

		public BindPowerLowListener(DeviceStateListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			if (listener.fragment.controller != null) {
				listener.fragment.controller.disconnectGatt();
			}
			listener.fragment.setState(1);
		}
	}

	/**
	 * Disconnects and opens the retry page 4.
	 */
	public static class BindFailListener implements DialogTips.TipsListener {
		public final DeviceStateListener listener;

		public BindFailListener(DeviceStateListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			listener.fragment.dialog = null;
			listener.fragment.controller.disconnectGatt();
			listener.fragment.setState(4);
		}
	}

	/**
	 * Confirm starts the unbind check with requestOutbind; cancel disconnects and goes back to
	 * scanning on page 1.
	 */
	public void showUnbindConfirm()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = DialogConfirm.showResourceWithButtons(activity, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_content, R.string.ixtetec_outbind_confirm, R.string.ixtetec_outbind_cancel, -1, new DialogConfirm.ConfirmListener()
		{
			@Override
			public void onConfirm()
			{
				dialog = null;
				requestOutbind();
			}

			@Override
			public void onCancel()
			{
				dialog = null;
				if (controller != null)
				{
					controller.disconnectGatt();
				}
				setState(1);
			}
		});
	}

	/**
	 * Returns the result of hideSoftInputFromWindow, or false when the input method service is not
	 * available.
	 */
	public Boolean hideKeyboard(View view)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) ((AppCompatActivity) activity).getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != inputMethodManager)
		{
			return inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Builds a four-box code dialog in which typing moves focus forward and delete on an empty box
	 * moves back; confirm turns the four values into a code for startOutbind.
	 */
	public final void buildCodeInputDialog()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.ixtetec_dialog_edit_code_four, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		AlertDialog codeDialog = builder.create();
		// Not cancelable, so only its two buttons close it and each of them moves the wizard on.
		codeDialog.setCancelable(false);
		codeDialog.getWindow().setGravity(Gravity.CENTER);
		codeDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		codeDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		EditText one = view.findViewById(R.id.edit_1);
		EditText two = view.findViewById(R.id.edit_2);
		EditText three = view.findViewById(R.id.edit_3);
		EditText four = view.findViewById(R.id.edit_4);
		TextView ver = view.findViewById(R.id.dialog_confirm_title);
		TextView cancel = view.findViewById(R.id.cancel);
		TextView confirm = view.findViewById(R.id.confirm);
		// A one-element array serves as a mutable index that the watcher, key listener and focus
		// listener all share.
		int[] focusIndex = new int[1];
		focusIndex[0] = 0;
		Map<Integer, EditText> maps = new HashMap();
		maps.put(0, one);
		maps.put(1, two);
		maps.put(2, three);
		maps.put(3, four);
		TextWatcher watcher = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Empty text, such as after the key listener clears a box, does not move focus.
				if (String.valueOf(s).equals(""))
				{
					return;
				}
				// Typing in the last box hides the keyboard; otherwise focus moves one box on.
				// Example: typing in box 0 sets focusIndex to 1 and focuses box 1.
				if (focusIndex[0] == 3)
				{
					EditText editText = maps.get(focusIndex[0]);
					hideKeyboard(editText);
				}
				else
				{
					focusIndex[0] = (focusIndex[0] + 1);
					EditText editText = maps.get(focusIndex[0]);
					editText.setSelection(editText.getText().length());
					editText.requestFocus();
				}
			}
		};
		View.OnKeyListener keyListener = (View.OnKeyListener) (keyView, keyCode, event) -> {
			// Android key code 67 with action 0 is the delete key pressed down; in an empty box it
			// clears the previous box and focuses it. Example: boxes "1", "2", "", "" with focus
			// on box 2 end with focus on box 1, now empty.
			if ((event.getKeyCode() == 67) && (event.getAction() == 0))
			{
				if (maps.get(focusIndex[0]).getText().length() <= 0)
				{
					if (focusIndex[0] > 0)
					{
						focusIndex[0] = (focusIndex[0] - 1);
						EditText editText = maps.get(focusIndex[0]);
						editText.setText("");
						editText.setSelection(editText.getText().length());
						editText.requestFocus();
						return true;
					}
				}
			}
			return false;
		};
		// Keeps focusIndex in step when the user taps a box directly.
		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				int viewId = v.getId();
				if (viewId == R.id.edit_1)
				{
					focusIndex[0] = 0;
				}
				else
				{
					if (viewId == R.id.edit_2)
					{
						focusIndex[0] = 1;
					}
					else
					{
						if (viewId == R.id.edit_3)
						{
							focusIndex[0] = 2;
						}
						else
						{
							if (viewId == R.id.edit_4)
							{
								focusIndex[0] = 3;
							}
						}
					}
				}
			}
		};
		one.addTextChangedListener(watcher);
		one.setOnFocusChangeListener(focusChangeListener);
		one.setOnKeyListener(keyListener);
		two.addTextChangedListener(watcher);
		two.setOnFocusChangeListener(focusChangeListener);
		two.setOnKeyListener(keyListener);
		three.addTextChangedListener(watcher);
		three.setOnFocusChangeListener(focusChangeListener);
		three.setOnKeyListener(keyListener);
		four.addTextChangedListener(watcher);
		four.setOnFocusChangeListener(focusChangeListener);
		four.setOnKeyListener(keyListener);
		// The title uses deviceData.desc and falls back to the name of device type 1 only when
		// deviceData is null.
		NamedItem deviceType = ServiceLocator.getInstance(DeviceController.class).getDeviceType(1);
		String desc;
		if (deviceData == null)
		{
			desc = deviceType.name;
		}
		else
		{
			desc = deviceData.desc;
		}
		ver.setText(String.format(getResources().getString(R.string.ixtetec_device_bind_code_title), desc));
		one.setSelection(one.getText().length());
		one.setFocusableInTouchMode(true);
		one.requestFocus();
		// Opens with the keyboard shown so that box 0 can be typed into at once.
		codeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		cancel.setOnClickListener(new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View v)
			{
				DeviceBindFragment.this.dialog = null;
				codeDialog.dismiss();
				if (controller != null)
				{
					controller.disconnectGatt();
				}
				setState(1);
			}
		});
		confirm.setOnClickListener(new ThrottledClickListener()
		{
			@Override
			public void onThrottledClick(View v)
			{
				dialog = null;
				codeDialog.dismiss();
				// Each box is parsed as an integer and cast to a byte, then decoded with the
				// platform default charset. Example: "1", "2", "3", "4" gives bytes 1, 2, 3, 4; a
				// value above 127 wraps, so 200 becomes -56.
				byte[] data = new byte[4];
				try
				{
					data[0] = (byte) Integer.valueOf(one.getText().toString()).intValue();
					data[1] = (byte) Integer.valueOf(two.getText().toString()).intValue();
					data[2] = (byte) Integer.valueOf(three.getText().toString()).intValue();
					data[3] = (byte) Integer.valueOf(four.getText().toString()).intValue();
					startOutbind(new String(data));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					ToastUtil.showToast(activity, activity.getResources().getString(R.string.ixtetec_outbind_fail));
					if (controller != null)
					{
						controller.disconnectGatt();
					}
					setState(4);
				}
			}
		});
		// The code dialog replaces whatever dialog was tracked.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
		dialog = codeDialog;
		codeDialog.show();
	}

	public final void startOutbind(String code)
	{
		binding.bindStatus.setText(activity.getResources().getString(R.string.ixtetec_outbind_outbinding));
		BluetoothBase.OnValueListener listener = value -> {
			// A non-zero reply shows the unbind-failed tip unless already bound; a zero reply does
			// nothing here.
			if ((value != 0) && (!bound))
			{
				if (dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
				dialog = DialogTips.showResource(activity, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, () -> {
					dialog = null;
					if (controller != null)
					{
						controller.disconnectGatt();
					}
					setState(4);
				});
			}
		};
		// The code is sent only when typeId is 1.
		if (deviceData.typeId == 1)
		{
			AccountRequests.getInstance().verifyCode(code, listener);
		}
	}

	public final void requestOutbind()
	{
		// The user id goes through String.valueOf, so a null id is hashed as "null".
		String s = ServiceLocator.getInstance(DeviceController.class).getUserId();
		binding.bindStatus.setText(activity.getResources().getString(R.string.ixtetec_outbind_outbinding));
		outbindRequested = true;
		AccountRequests.getInstance().sendCheck(DataUtil.md5(String.valueOf(s)), value -> {
			// A non-zero reply clears the pending flag and shows the failure tip unless bound;
			// zero starts a 20-second countdown at progress 40, which onStartResult cancels when
			// the answer arrives.
			if (value != 0)
			{
				outbindRequested = false;
				if (!bound)
				{
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogTips.showResource(activity, R.string.ixtetec_outbind_title, R.string.ixtetec_outbind_fail, -1, () -> {
						dialog = null;
						if (controller != null)
						{
							controller.disconnectGatt();
						}
						setState(4);
					});
				}
			}
			else
			{
				outbindCountdown = 20;
				binding.bindStatus.setText(String.format(activity.getResources().getString(R.string.ixtetec_outbind_countdown), new Object[] {
					outbindCountdown
				}));
				binding.bindProgress.setProgress(40);
				handler.postDelayed(outbindCountdownRunnable, 1000L);
			}
		});
	}

	/**
	 * Sends the MD5 of the user id through the command class for this type; nothing is sent for
	 * other types, though bindRequested is still set.
	 */
	public final void requestBind()
	{
		String s = ServiceLocator.getInstance(DeviceController.class).getUserId();
		bindRequested = true;
		BluetoothBase.OnValueListener listener = value -> {
			// A non-zero reply clears the flag and shows the bind-failed tip unless bound; zero
			// starts the 20-second countdown, which onLoginResult or onSyncCodeChanged cancels.
			if (value != 0)
			{
				bindRequested = false;
				if (!bound)
				{
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					dialog = DialogTips.showResource(activity, R.string.ixtetec_bind_title, R.string.ixtetec_bind_fail, -1, () -> {
						dialog = null;
						if (controller != null)
						{
							controller.disconnectGatt();
						}
						setState(4);
					});
				}
			}
			else
			{
				bindCountdown = 20;
				binding.bindStatus.setText(String.format(activity.getResources().getString(R.string.ixtetec_bind_countdown), new Object[] {
					bindCountdown
				}));
				handler.postDelayed(bindCountdownRunnable, 1000L);
			}
		};
		if (deviceData.typeId == 1)
		{
			AccountRequests.getInstance().sendBind(DataUtil.md5(String.valueOf(s)), listener);
		}
		else
		{
			if (deviceData.typeId == 2)
			{
				BindCommand.getInstance().sendBind(DataUtil.md5(String.valueOf(s)), listener);
			}
			else
			{
				if (deviceData.typeId == 3)
				{
					SessionBinder.getInstance().sendBind(DataUtil.md5(String.valueOf(s)), listener);
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restarts a scan that onPause stopped, or one that was waiting for location settings.
		if (scanning)
		{
			startScan();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops the timer while hidden; scanning stays set for onResume.
		if (scanning)
		{
			stopScan();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters every listener and drops pending countdown ticks, so no callback touches
		// views after they are destroyed.
		onScanStop();
		if (controller != null)
		{
			controller.resetScanState();
			controller.removeListener(connectionListener);
		}
		ServiceLocator.getInstance(DeviceController.class).removeListener(bindEventListener);
		ServiceLocator.getInstance(StepDataManager.class).removeListener(deviceStateListener);
		handler.removeCallbacks(bindCountdownRunnable);
		handler.removeCallbacks(outbindCountdownRunnable);
		super.onDestroyView();
	}

	/**
	 * Returns true when Bluetooth is on; otherwise asks to enable it, goes back to page 0 and
	 * returns false, leaving ConnectionListener.onResult to continue once it is on.
	 */
	public final boolean checkBluetoothEnabled()
	{
		if (BluetoothUtils.isBluetoothEnabled(this.activity))
		{
			return true;
		}
		BluetoothUtils.requestEnable(this.activity);
		setState(0);
		return false;
	}

	/**
	 * Returns true when location services are on; otherwise shows a bottom prompt, or keeps the
	 * one already showing, and returns false.
	 */
	public final boolean showLocationDialog()
	{
		if (PermissionHelper.isGpsEnabled(this.activity))
		{
			return true;
		}
		if ((confirmDialog != null) && (confirmDialog.isShowing()))
		{
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogConfirm alert = new DialogConfirm(activity, this, activity.getResources().getString(R.string.ixtetec_device_location_open_title), activity.getResources().getString(R.string.ixtetec_device_location_open_content), null);
		builder.setView(alert);
		confirmDialog = builder.create();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.getWindow().setGravity(Gravity.BOTTOM);
		confirmDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		confirmDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		alert.setListener(new LocationConfirmListener(this));
		confirmDialog.show();
		return false;
	}

	public static class LocationConfirmListener implements DialogConfirm.ConfirmListener {
		public final DeviceBindFragment fragment;

		public LocationConfirmListener(DeviceBindFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Opens the location settings; onResume later restarts the scan because scanning is still
		 * set.
		 */
		@Override
		public void onConfirm() {
			PermissionHelper.openLocationSettings(fragment.activity);
			fragment.confirmDialog.dismiss();
		}

		@Override
		public void onCancel() {
			// Leaves the wizard when the user declines to turn on location.
			fragment.popFragmentSilently();
			fragment.confirmDialog.dismiss();
		}
	}

	public static class BindCountdownTask implements Runnable
	{
		public final DeviceBindFragment fragment;

		public BindCountdownTask(DeviceBindFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void run()
		{
			// Each tick counts down by one and posts the next tick a second later. Example:
			// requestBind sets 20 and posts the first tick after a second; the count reaches 0 at
			// about 20 seconds and the tick at about 21 seconds shows the timeout tip.
			if (fragment.bindCountdown > 0L) {
				fragment.bindCountdown--;
				fragment.binding.bindStatus.setText(
						String.format(
								fragment.activity.getResources().getString(R.string.ixtetec_bind_countdown),
								fragment.bindCountdown
						)
				);
				fragment.handler.postDelayed(fragment.bindCountdownRunnable, 1000L);
			} else {
				fragment.handler.removeCallbacks(fragment.bindCountdownRunnable);
				// The timeout tip appears only if no reply has cleared bindRequested in the
				// meantime.
				if (fragment.bindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(
							fragment.activity,
							R.string.ixtetec_bind_title,
							R.string.ixtetec_bind_timeout,
							-1,
							new BindTimeoutListener(this)
					);
				}
				fragment.bindRequested = false;
			}
		}
	}

	/**
	 * 绑定超时对话框监听器
	 * 负责：断开连接、切换状态
	 */
	public static class BindTimeoutListener implements DialogTips.TipsListener {
		public final BindCountdownTask task;

		public BindTimeoutListener(BindCountdownTask task) {
			this.task = task;
		}

		/**
		 * Disconnects, if a controller exists, and opens the retry page 4.
		 */
		@Override
		public void onConfirm() {
			task.fragment.dialog = null;
			if (task.fragment.controller != null) {
				task.fragment.controller.disconnectGatt();
			}
			task.fragment.setState(4);
		}
	}

	public static class OutbindCountdownTask implements Runnable
	{
		public final DeviceBindFragment fragment;

		public OutbindCountdownTask(DeviceBindFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void run()
		{
			// Same countdown as BindCountdownTask, for the unbind check started by requestOutbind.
			if (fragment.outbindCountdown > 0L) {
				fragment.outbindCountdown--;
				fragment.binding.bindStatus.setText(
						String.format(
								fragment.activity.getResources().getString(R.string.ixtetec_outbind_countdown),
								fragment.outbindCountdown
						)
				);
				fragment.handler.postDelayed(fragment.outbindCountdownRunnable, 1000L);
			} else {
				fragment.handler.removeCallbacks(fragment.outbindCountdownRunnable);
				// The timeout tip appears only if onStartResult has not already cleared
				// outbindRequested.
				if (fragment.outbindRequested) {
					if (fragment.dialog != null) {
						fragment.dialog.dismiss();
						fragment.dialog = null;
					}
					fragment.dialog = DialogTips.showResource(
							fragment.activity,
							R.string.ixtetec_outbind_title,
							R.string.ixtetec_outbind_timeout,
							-1,
							new OutbindTimeoutListener(this)
					);
				}
				fragment.outbindRequested = false;
			}
		}
	}

	public static class OutbindTimeoutListener implements DialogTips.TipsListener {
		public final OutbindCountdownTask task;

		public OutbindTimeoutListener(OutbindCountdownTask task) {
			this.task = task;
		}

		/**
		 * Disconnects, if a controller exists, and opens the retry page 4.
		 */
		@Override
		public void onConfirm() {
			task.fragment.dialog = null;
			if (task.fragment.controller != null) {
				task.fragment.controller.disconnectGatt();
			}
			task.fragment.setState(4);
		}
	}
}
