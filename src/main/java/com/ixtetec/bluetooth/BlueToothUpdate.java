/*
 * Runs a firmware update over Bluetooth LE. It scans for devices that advertise the update
 * service, connects to one, flattens an Intel HEX image into one byte array, and walks a fixed
 * list of command steps against the device. One worker thread, started in Init, loops forever: it
 * checks the 30-second timeout, sleeps on mThreadWait, drains queued notification requests through
 * Write, and advances the job through UpdateDevice. Each step writes an opcode packet to the code
 * characteristic, waiting for OnWrite on mWriteWait, may stream data to the value characteristic,
 * and then waits for responses that NotifyCommand stores. Results reach listeners and the
 * UpdateCallback through a main-looper Handler.
 */
package com.ixtetec.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ixtetec.bluetooth.proto.BaseProto.ParamType;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.bluetooth.utils.ScanRecordUtil;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Process-wide singleton obtained through GetInstance. mThreadWait guards the update job, the
 * request queue and mCurWrite, and it is also the worker thread's wake-up signal.
 */
public class BlueToothUpdate extends BlueToothBase {
	public static final String TAG = "=======BluetoothUpdate";

	/**
	 * Opcodes sent as the "opCode" field of each step's code packet. UpdateDevice compares
	 * OP_CODE_PKT_RCPT_NOTIF against the "code" field of a parsed notification.
	 */
	public static final int OP_CODE_START_DFU				= 1;
	public static final int OP_CODE_RECEIVE_INIT			= 2;
	public static final int OP_CODE_RECEIVE_FW				= 3;
	public static final int OP_CODE_VALIDATE				= 4;
	public static final int OP_CODE_ACTIVATE_N_RESET		= 5;
	public static final int OP_CODE_SYS_RESET				= 6;
	public static final int OP_CODE_IMAGE_SIZE_REQ			= 7;
	public static final int OP_CODE_PKT_RCPT_NOTIF_REQ		= 8;
	public static final int OP_CODE_DFU_RESET				= 9;
	public static final int OP_CODE_RESPONSE				= 16;
	public static final int OP_CODE_PKT_RCPT_NOTIF			= 17;
	/**
	 * Sent as the "size" field of the OP_CODE_PKT_RCPT_NOTIF_REQ step.
	 */
	public static final int UPDATE_DATA_COUNT		= 50;

	/**
	 * Both methods are posted to the main thread. back receives mErrStep and mErrState. mErrStep
	 * is 0 on success, -3 when the HEX image fails to parse, and otherwise the opcode of the step
	 * that failed, or OP_CODE_PKT_RCPT_NOTIF on a size mismatch.
	 */
	public interface UpdateCallback {
		public void progress(int percent);
		public void back(int result, int err);
	}

	/**
	 * One HEX data record. adress holds the full address, built from the last extended linear
	 * address record and the record's own 16-bit offset.
	 */
	private static class HexItemData {
		int adress;
		byte[] data;
	}

	/**
	 * Runtime state of the current step, copied from one map in mUpdateSteps. receive and
	 * receiveLen describe the expected response; receive1 and receiveLen1 describe an alternative
	 * response told apart by its byte length. The isSend flags start true when the step has
	 * nothing to send. Setting receive and receive1 to null marks the responses as consumed, which
	 * lets the step advance.
	 */
	private static class UpdateStepData {
		int opCode;//操作码
		int receiveLen;
		int curReceiveLen;
		int receiveLen1;
		int curReceiveLen1;
		ArrayList<ParamType> sendCode;
		boolean isSendCode;
		ArrayList<ParamType> sendValue;
		boolean isSendValue;
		ArrayList<ParamType> receive;
		ArrayList<ParamType> receive1;
		byte[] receiveData;
		byte[] receiveData1;
	}

	/**
	 * One update job. sendTime is reset after each successful send or step advance and is read by
	 * CheckTimeout. curPos counts the firmware bytes already streamed. data is the flat image that
	 * ReadHexData builds lazily from hexData.
	 */
	private static class UpdateData {
		int retry;//更新重试次数
		int stepIdx;//更新步骤操作下标
		UpdateCallback callback;//更新回调
		UpdateStepData stepData;//步骤下标的操作数据
		long sendTime;//更新发送时间
		int curPos;
		byte[] hexData;
		byte[] data;
	}

	/**
	 * Queued request to enable or disable notifications on a characteristic. Write consumes these
	 * requests.
	 */
	private static class UpdateWriteData {
		boolean readEnable = false;
		BluetoothGattCharacteristic charact = null;
	}
	/**
	 * Requests are taken from the head of this queue; Read inserts at the head so its request runs
	 * next.
	 */
	private ArrayList<UpdateWriteData> mWriteReadDatas = new ArrayList<>();
	/**
	 * Scan results kept once per device address. Access is synchronized on the list itself rather
	 * than on mThreadWait.
	 */
	private final ArrayList<LeDeviceInfo> mLeDevices = new ArrayList<>();


	private Handler mHandler;
	private boolean mStartScan = false;
	private long mScanTime = 30000;
	private final Object mThreadWait = new Object();
	/**
	 * Woken by OnWrite, by Bluetooth state changes and by RemoveAllRequest. WriteCode and Write
	 * block on it until the pending write reports back.
	 */
	private final Object mWriteWait = new Object();
	private boolean mIsDeviceConnect;
	private LeDeviceInfo mCurConnectDev = null;
	private BluetoothGattCharacteristic mUpdateValue;
	private BluetoothGattCharacteristic mUpdateCode;
	private BluetoothGattService mUpdateService;
	/**
	 * Last status given to OnWrite. Write compares it with GATT_SUCCESS, and WriteCode returns it,
	 * where 0 means success.
	 */
	private int mWriteState;
	/**
	 * Set to -1 by StartScan, -2 by ConnectDevice and -3 on a HEX failure. Once a step is built it
	 * holds that step's opcode, and 0 after success.
	 */
	private int mErrStep;
	private int mErrState;
	private UpdateData mUpdateData = null;
	private ArrayList<Map<String,Object>> mUpdateSteps = null;

	/**
	 * Watchdog that Write posts one second after it requests a notification change. While
	 * mCurWrite is set it re-issues the request each second, and it disconnects after more than
	 * ten runs for the same request.
	 */
	private Runnable mNotifyWaitRunnable = new Runnable() {
		public int repeat = 0;
		private UpdateWriteData lastWrite = null;
		@Override
		public void run() {
			synchronized (mThreadWait) {
				// Write clears mCurWrite once its wait ends. A run that fires after that stops
				// here and does not post itself again.
				if (mCurWrite == null) {
					return;
				}
				if (mCurWrite != lastWrite) {
					lastWrite = mCurWrite;
					repeat = 0;
				}
				if (mCurWrite.charact != null) {
					mBlueToothInstance.setCharacteristicNotification(
							mCurWrite.charact, mCurWrite.readEnable);
				}
			}
			repeat++;
			if (repeat <= 10) {
				mHandler.postDelayed(mNotifyWaitRunnable, 1000);
			} else {
				// Disconnecting ends the wait when OnDisconnect follows, because RemoveAllRequest
				// notifies mWriteWait.
				DisconnectDevice();
			}
		}
	};

	/**
	 * Ten-second watchdog for WriteCode. It disconnects rather than waking the writer directly, so
	 * the writer is released only when the disconnect path notifies mWriteWait.
	 */
	private Runnable mWriteWaitRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (mThreadWait) {
				DisconnectDevice();
			}
		}
	};


	protected BlueToothUpdate() {
		super();
	}

	private static BlueToothUpdate mInstance = null;
	/**
	 * The first call creates the instance, runs Init (which starts the worker thread) and
	 * registers it in mBluetooths.
	 */
	public static BlueToothUpdate GetInstance() {
		if (mInstance == null) {
			mInstance = new BlueToothUpdate();
			mInstance.Init();
			mBluetooths.add(mInstance);
		}
		return mInstance;
	}

	@Override
	protected void Init() {
		super.Init();
		mIsDeviceConnect = false;
		mCurConnectDev = null;
		// The main looper is used so that listeners, callbacks and watchdogs all run on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());
		// The order of this list is the update sequence: reset, start with image size and CRC,
		// init, packet-receipt count, firmware data, validate, activate. UpdateData.stepIdx
		// indexes into it, and running past the end counts as success. Every step except the
		// firmware step expects a 3-byte response with "code", "opCode" and "state".
		mUpdateSteps = new ArrayList<Map<String, Object>>() {
			{	// 复位
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_DFU_RESET);
						put("receiveLen", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}
			{	// 开始
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_START_DFU);
						put("receiveLen", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
								add(new ParamType("size", 31));
								add(new ParamType("crc", 15));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}
			{	// 初始化数据
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_RECEIVE_INIT);
						put("receiveLen", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}

			{	// 数据量
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_PKT_RCPT_NOTIF_REQ);
						put("receiveLen", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
								add(new ParamType("size", 15));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}

			{	// 升级数据
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_RECEIVE_FW);
						// The firmware step accepts two response lengths. A 5-byte notification
						// ("code" and "size") reports bytes received so far. A 3-byte notification
						// is the ordinary response. NotifyCommand routes on this length
						// difference.
						put("receiveLen", 5);
						put("receiveLen1", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
							}
						});
						put("sendValue", new ArrayList<ParamType>() {
							{
								add(new ParamType("data", 100));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("size",31));
							}
						});
						put("receive1", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}

			{	// 校验CRC
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_VALIDATE);
						put("receiveLen", 3);

						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}

			{	// 重启激活
				add(new HashMap<String, Object>() {
					{
						put("opCode",OP_CODE_ACTIVATE_N_RESET);
						put("receiveLen", 3);
						put("sendCode", new ArrayList<ParamType>() {
							{
								add(new ParamType("opCode", 7));
							}
						});
						put("receive", new ArrayList<ParamType>() {
							{
								add(new ParamType("code",7));
								add(new ParamType("opCode",7));
								add(new ParamType("state",7));
							}
						});
					}
				});
			}
		};


		// Worker thread for all blocking GATT traffic. It never exits.
		new Thread() {
			@Override
			public void run() {
				while(true) {
					// Runs before any wait so that a stalled step is failed even when no
					// notification arrives.
					CheckTimeout();
					synchronized (mThreadWait) {
						// The thread sleeps indefinitely when nothing is queued and no job exists.
						// It sleeps at most one second when the step is fully sent and still
						// awaits a response, so the timeout is rechecked. In every other case it
						// loops straight on to do work.
						if (mWriteReadDatas.isEmpty()) {
							if (mUpdateData == null) {
								try {
									mThreadWait.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else if (mUpdateData.stepData != null
									&& mUpdateData.stepData.isSendCode
									&& mUpdateData.stepData.isSendValue
									&& (mUpdateData.stepData.receive == null
									|| mUpdateData.stepData.receiveLen != mUpdateData.stepData.curReceiveLen)
									&& (mUpdateData.stepData.receive1 == null
									|| mUpdateData.stepData.receiveLen1 != mUpdateData.stepData.curReceiveLen1)
									&& (mUpdateData.stepData.receive != null
										|| mUpdateData.stepData.receive1 != null)) {
								try {
									mThreadWait.wait(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// Nothing is written until OnServicesDiscovered sets mIsDeviceConnect. Until
					// then the loop polls once per second.
					if (!mIsDeviceConnect) {
						synchronized (mThreadWait) {
							try {
								mThreadWait.wait(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						continue;
					}
					LogUtil.d(TAG, "run: write mWriteReadDatas:" + mWriteReadDatas.size());
					// Write runs first so that queued notification requests, such as the one
					// OnServicesDiscovered adds, complete before a step's code is sent. A
					// NullPointerException raised during a step is turned into UpdateFail.
					Write();
					try {
						UpdateDevice();
					} catch (NullPointerException e) {
						e.printStackTrace();
						UpdateFail();
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void OnBluetoothStateChange(boolean enable) {
		// On enable, a scan in progress is restarted and any writer blocked on mWriteWait is
		// woken. On disable, OnDisconnect clears the connection and job state before uninit.
		if (enable) {
			mBlueToothInstance.init();
			if (mStartScan) {
				StopScan();
				StartScan();
			}
			synchronized (mWriteWait) {
				mWriteWait.notifyAll();
			}
		} else {
			OnDisconnect();
			mBlueToothInstance.uninit();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener map is copied so that listeners may register or unregister from
				// inside the callback.
				HashMap<String, Listener> map = new HashMap<>(mListeners);
				for (Listener li : map.values()) {
					li.OnBluetoothEnable(enable);
				}
			}
		});
	}

	@Override
	public void OnLoadState() {

	}

	@Override
	public void Notify(BluetoothGattCharacteristic characteristic) {
		// Only notifications from the update code characteristic are parsed as step responses.
		if (characteristic == mUpdateCode) {
			NotifyCommand(characteristic.getValue());
		}
	}

	@Override
	public boolean OnServicesDiscovered(boolean isSucces) {
		// On failure, listeners get connect result 2 and the device and job are dropped.
		if (!isSucces) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Listener> map = new HashMap<>(mListeners);
					for (Listener li : map.values()) {
						li.OnConnectComplete(2);
					}
				}
			});
			mCurConnectDev = null;
			synchronized (mThreadWait) {
				mUpdateData = null;
			}
			return true;
		}
		mUpdateService = mBlueToothInstance.getSupportedGattServices(
				UUID.fromString(GattAttributes.TD_UpdateService));
		// A device without the update service is disconnected, and false is returned.
		if (mUpdateService == null) {
			mBlueToothInstance.disconnectDevice();
			mCurConnectDev = null;
			synchronized (mThreadWait) {
				mUpdateData = null;
			}
			return false;
		}
		mUpdateCode = mUpdateService.getCharacteristic(UUID.fromString(GattAttributes.TD_UpdateCode));
		mUpdateValue = mUpdateService.getCharacteristic(UUID.fromString(GattAttributes.TD_UpdateValue));
		// Data writes do not wait for OnWrite, so SendValue can stream chunks without blocking.
		// Code writes still wait in WriteCode.
		mUpdateValue.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		// Queues notification enabling on mUpdateCode ahead of anything else. The flag is set and
		// the worker woken only after that, so the first pass handles the request before sending a
		// step.
		Read(true);
		mIsDeviceConnect = true;
		LogUtil.d(TAG, "OnServicesDiscovered: =======================");
		synchronized (mThreadWait) {
			mThreadWait.notifyAll();
		}

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Listener> map = new HashMap<>(mListeners);
				for (Listener li : map.values()) {
					li.OnConnectComplete(0);
				}
			}
		});
		return true;
	}

	@Override
	public void OnWrite(int state) {
		// The status is stored before the notify so that the woken waiter reads the new value.
		mWriteState = state;
		synchronized (mWriteWait) {
			mWriteWait.notifyAll();
		}
	}

	@Override
	public void ConnectDevice(LeDeviceInfo device) {
		// A missing device is reported as connect result 2, and nothing else changes.
		if (device == null || device.mDevice == null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					HashMap<String, Listener> map = new HashMap<>(mListeners);
					for (Listener li : map.values()) {
						li.OnConnectComplete(2);
					}
				}
			});
			return;
		}

		// Stays -2 if the job fails before its first step is built.
		mErrStep = -2;
		mCurConnectDev = device;
		mBlueToothInstance.connectDevice(device.mDevice);
	}

	@Override
	public void DisconnectDevice() {
		mBlueToothInstance.disconnectDevice();
	}

	@Override
	public boolean DeviceIsConnect() {
		return mIsDeviceConnect;
	}

	@Override
	public LeDeviceInfo GetConnectDevice() {
		return mCurConnectDev;
	}

	public boolean IsStartScan() {
		return mStartScan;
	}

	public void StartScan() {
		StartScan(30000);
	}

	public void StartScan(long scanTime) {
		// Refuses while busy. IsUpdateing counts mStartScan, so a second StartScan during a scan
		// is also ignored. The scan is filtered to the update scan UUID.
		if (IsUpdateing()) {
			return;
		}
		mStartScan = true;
		mErrStep = -1;
		mScanTime = scanTime;
		mBlueToothInstance.startScan(new UUID[]{
				UUID.fromString(GattAttributes.TD_UpdateScan)
		}, mScanTime);
	}

	@Override
	public void OnStartScan() {

	}

	@Override
	public void OnStopScan() {
		// StopScan clears mStartScan first, so pending requests are dropped here only when the
		// scan ended while it was still set. OnFindDevice(null) tells listeners that the scan has
		// finished.
		if (mStartScan) {
			RemoveAllRequest();
		}
		mStartScan = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Listener> map = new HashMap<>(mListeners);
				for (Listener li : map.values()) {
					li.OnFindDevice(null);
				}
			}
		});
	}

	public ArrayList<LeDeviceInfo> GetDevices() {
		synchronized (mLeDevices) {
			// Returns a copy so that callers can iterate while scan callbacks change the list.
			return new ArrayList<>(mLeDevices);
		}
	}

	public void StopScan() {
		// The results are cleared as well, so the next scan reports every device as new again.
		mStartScan = false;
		synchronized (mLeDevices) {
			mLeDevices.clear();
		}
		mBlueToothInstance.stopScan();
	}

	@Override
	public void OnDisconnect() {
		// Drops the job and reports the failure through its UpdateCallback. RemoveAllRequest also
		// wakes both monitors so that blocked writes and the worker loop can continue.
		mIsDeviceConnect = false;
		mCurConnectDev = null;
		synchronized (mThreadWait) {
			final UpdateCallback c = mUpdateData != null ? mUpdateData.callback : null;
			mUpdateData = null;
			if (c != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						c.back(mErrStep, mErrState);
					}
				});
			}
		}
		RemoveAllRequest();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Listener> map = new HashMap<>(mListeners);
				for (Listener li : map.values()) {
					li.OnDisconnect();
				}
			}
		});
	}

	@Override
	public void OnFindDeviced(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// A device seen before only gets its rssi and time refreshed, and nothing is reported.
		// Only a new address is added and passed to listeners; its scan record stays the one from
		// first sighting.
		ScanRecordUtil scanRecordUtil = ScanRecordUtil.parseFromBytes(scanRecord);
		final LeDeviceInfo dev;
		boolean isHas = false;
		synchronized (mLeDevices) {
			for (LeDeviceInfo info : mLeDevices) {
				if (info.mDevice.getAddress().equals(device.getAddress())) {
					info.rssi = rssi;
					info.updateTime = System.currentTimeMillis();
					isHas = true;
					break;
				}
			}
			if (!isHas) {
				dev = new LeDeviceInfo();
				dev.mDevice = device;
				dev.rssi = rssi;
				dev.scanRecord = scanRecordUtil;
				dev.updateTime = System.currentTimeMillis();
				mLeDevices.add(dev);
			} else {
				return;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Listener> map = new HashMap<>(mListeners);
				for (Listener li : map.values()) {
					li.OnFindDevice(dev);
				}
			}
		});
	}

	@Override
	public void OnSaveState() {

	}

	/**
	 * Adds a notification enable or disable request for mUpdateCode at the head of the queue and
	 * wakes the worker.
	 */
	public void Read(boolean enable) {
		synchronized (mThreadWait) {
			UpdateWriteData waitOne = new UpdateWriteData();
			waitOne.readEnable = enable;
			waitOne.charact = mUpdateCode;
			mWriteReadDatas.add(0, waitOne);
			mThreadWait.notifyAll();
		}
	}

	/**
	 * Empties the queue and drops the job, then wakes both monitors so that no thread stays
	 * blocked on work that no longer exists.
	 */
	private void RemoveAllRequest() {
		synchronized (mThreadWait) {
			mWriteReadDatas.clear();
			mUpdateData = null;
			mThreadWait.notifyAll();
		}
		synchronized (mWriteWait) {
			mWriteWait.notifyAll();
		}
	}

	/**
	 * Returns -1 if the write could not be started. Otherwise it blocks until mWriteWait is
	 * notified, with the ten-second disconnect watchdog armed, and returns mWriteState, where 0
	 * means success.
	 */
	private int WriteCode(byte[] command) {
		synchronized (mWriteWait) {
			boolean w = mBlueToothInstance.writeCharacteristic(mUpdateCode, command);
			LogUtil.d(TAG, "Write Code: " + w);
			if (!w) {
				return -1;
			}
			mHandler.postDelayed(mWriteWaitRunnable, 10000);
			try {
				mWriteWait.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mHandler.removeCallbacks(mWriteWaitRunnable);
		return mWriteState;
	}

	/**
	 * Returns 0 as soon as the write was accepted. There is no wait for a completion callback.
	 */
	private int WriteValue(byte[] command) {
		return mBlueToothInstance.writeCharacteristic(mUpdateValue, command)?0:-1;
	}

	/**
	 * Busy means a job exists, a device is connected or being connected, or a scan is running.
	 */
	public boolean IsUpdateing() {
		synchronized (mThreadWait) {
			return mUpdateData != null || mCurConnectDev != null || mStartScan;
		}
	}

	/**
	 * Connects only when no device is current, then replaces any existing job with a fresh one at
	 * step 0. The worker does not act on the job until mIsDeviceConnect is true.
	 */
	public void UpdateDevice(LeDeviceInfo device, byte[] hexData, UpdateCallback callback) {
		LogUtil.d(TAG, "updateDevice ========================================");
		if (mCurConnectDev == null) {
			ConnectDevice(device);
		}

		UpdateData update = new UpdateData();
		update.data = null;
		update.hexData = hexData;
		update.callback = callback;
		update.sendTime = System.currentTimeMillis();
		update.retry = 0;
		update.stepIdx = 0;
		synchronized (mThreadWait) {
			mUpdateData = update;
			mThreadWait.notifyAll();
		}
	}

	/**
	 * Reports mErrStep and mErrState through the job's callback and then disconnects. The callback
	 * reads both fields when it runs on the main thread, not when it is posted.
	 */
	private void UpdateFail() {
		if (mUpdateData != null) {
			synchronized (mThreadWait) {
				final UpdateCallback c = mUpdateData.callback;
				mUpdateData = null;
				if (c != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							c.back(mErrStep, mErrState);
						}
					});
				}
			}
		}
		if (mIsDeviceConnect) {
			DisconnectDevice();
		}
	}

	// 解析 Intel HEX 格式的固件数据
	private boolean ReadHexData() {
		// Runs only once per job because data is cached. Each record line has the form ':' length,
		// 16-bit address, type, data, checksum, written as hex digit pairs.
		String hexDataString;
		synchronized (mThreadWait) {
			if (mUpdateData.data != null) {
				return true;
			}
			try {
				hexDataString = new String(mUpdateData.hexData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				hexDataString = new String(mUpdateData.hexData);
			}
		}
		String[] hexDataString_arr;
		if (hexDataString.contains("\r\n")) {
			hexDataString_arr = hexDataString.split("\r\n");
		} else {
			hexDataString_arr = hexDataString.split("\n");
		}

		int upperAddress = 0;
		int len = 0;
		ArrayList<HexItemData> dataList = new ArrayList<>();
		for (String item : hexDataString_arr) {
			// Lines that do not start with ':' are skipped.
			if (item.isEmpty() || item.charAt(0) != ':') {
				continue;
			}

			item = item.substring(1);
			byte[] hexItemData = new byte[item.length() / 2];
			for (int i = 0; i < hexItemData.length; i++) {
				hexItemData[i] = Integer.valueOf(item.substring(i*2, i*2+2), 16).byteValue();
			}
			// offset 为字节偏移, BitUtil 使用位偏移
			int offset = 0;
			int dataLen = BitUtil.readInt8(hexItemData, offset * 8);
			int crc = 0;
			int i = 0;
			for (; hexItemData.length-1 > i; i++) {
				crc += BitUtil.readInt8(hexItemData, (offset + i) * 8);
			}
			// Two's complement checksum over every byte except the last. For the bytes 03 00 30 00
			// 02 33 7A the sum is 226, so the expected last byte is 256 - 226 = 30 (0x1E).
			crc = (256 - (crc % 256)) % 256;
			if (crc != BitUtil.readInt8(hexItemData, (offset + i) * 8)) {
				LogUtil.d(TAG, "更新设备错误: 校验和失败");
				return false;
			}
			// After the length byte, the address takes two bytes and the type one byte, so the
			// data always starts at byte 4.
			offset += 1;

			int offsetAddress = BitUtil.readInt16(hexItemData, offset * 8);
			offset += 2;
			int type = BitUtil.readInt8(hexItemData, offset * 8);
			offset += 1;

			if (type == 0) {//数据
				HexItemData hexItem = new HexItemData();
				// The full address is the upper address shifted 16 bits, OR'd with the offset. For
				// example, upper 0x0001 and offset 0x2000 give 0x00012000.
				hexItem.adress = (upperAddress << 16) & 0xffff0000;
				hexItem.adress |= (offsetAddress & 0xffff);
				hexItem.data = new byte[dataLen];
				System.arraycopy(hexItemData, offset, hexItem.data, 0, dataLen);
				dataList.add(hexItem);
				len += dataLen;
			} else if (type == 1) {//结束
				// Type 1 ends parsing, types 2 and 3 reject the image, type 4 sets the upper
				// address, and any other type is skipped.
				break;
			} else if (type == 2) {
				LogUtil.d(TAG, "更新设备错误: 未知类型1");
				return false;
			} else if (type == 3) {
				LogUtil.d(TAG, "更新设备错误: 未知类型2");
				return false;
			} else if (type == 4) {//在线性16位地址（高地址）
				upperAddress = BitUtil.readInt16(hexItemData, offset * 8);
			}
		}

		// Records are sorted by address and then joined back to back. Addresses only decide the
		// order; gaps between records are not filled.
		Collections.sort(dataList, new Comparator<HexItemData>() {
			@Override
			public int compare(HexItemData o1, HexItemData o2) {
				return o1.adress > o2.adress ? 1 : -1;
			}
		});
		// Pads the image to a multiple of 1024 with 0xFF. It is added after sorting, so it always
		// sits at the end. For example, 2500 bytes gives add = 1024 - 452 = 572, for a total of
		// 3072.
		if (len % 1024 != 0) {
			int add = 1024 - len % 1024;
			len += add;
			HexItemData hexItem = new HexItemData();
			hexItem.adress = 0;
			hexItem.data = new byte[add];
			Arrays.fill(hexItem.data, (byte) 0xff);
			dataList.add(hexItem);
		}

		synchronized (mThreadWait) {
			mUpdateData.data = new byte[len];
			mUpdateData.curPos = 0;
			int curPos = 0;
			for (HexItemData hexItem : dataList) {
				System.arraycopy(hexItem.data, 0, mUpdateData.data, curPos, hexItem.data.length);
				curPos += hexItem.data.length;
			}
		}
		return true;
	}

	/**
	 * Callers hold mThreadWait. Does nothing when every step is done or a step is already active,
	 * so UpdateDevice can call it on every pass.
	 */
	private void MakeUpdateStep() {
		if (mUpdateData.stepIdx >= mUpdateSteps.size()) {
			return;
		}
		if (mUpdateData.stepData != null) {
			return;
		}
		UpdateStepData updateStepData = new UpdateStepData();
		updateStepData.receiveData = null;
		updateStepData.receiveData1 = null;
		updateStepData.curReceiveLen = 0;
		updateStepData.curReceiveLen1 = 0;
		Map<String, Object> data = mUpdateSteps.get(mUpdateData.stepIdx);
		if (data.containsKey("opCode")) {
			updateStepData.opCode = (Integer) data.get("opCode");
		}
		if (data.containsKey("receiveLen")) {
			updateStepData.receiveLen = (Integer) data.get("receiveLen");
		}
		if (data.containsKey("receiveLen1")) {
			updateStepData.receiveLen1 = (Integer) data.get("receiveLen1");
		}
		if (data.containsKey("sendCode")) {
			updateStepData.sendCode = (ArrayList<ParamType>) data.get("sendCode");
			updateStepData.isSendCode = false;
		} else {
			updateStepData.sendCode = null;
			updateStepData.isSendCode = true;
		}
		if (data.containsKey("sendValue")) {
			updateStepData.sendValue = (ArrayList<ParamType>) data.get("sendValue");
			updateStepData.isSendValue = false;
		} else {
			updateStepData.sendValue = null;
			updateStepData.isSendValue = true;
		}
		if (data.containsKey("receive")) {
			updateStepData.receive = (ArrayList<ParamType>) data.get("receive");
		} else {
			updateStepData.receive = null;
		}

		if (data.containsKey("receive1")) {
			updateStepData.receive1 = (ArrayList<ParamType>) data.get("receive1");
		} else {
			updateStepData.receive1 = null;
		}
		mUpdateData.stepData = updateStepData;
		// Setting mErrStep here makes any later failure report the opcode of the step that was
		// running.
		mErrStep = mUpdateData.stepData.opCode;
	}

	/**
	 * Sends the step's code packet only once, because isSendCode is set under the lock before
	 * writing. ParamMapToByte encodes the values into a 507-byte buffer and returns a bit count,
	 * which is rounded up to whole bytes. START_DFU carries the image length and CRC, which is why
	 * ReadHexData must run first.
	 */
	private boolean SendCode() {
		int bufferLen = 507;
		byte[] valueBuffer = new byte[bufferLen];
		Map<String, Object> valueMap = new HashMap<>();
		ArrayList<ParamType> codeLayout;
		synchronized (mThreadWait) {
			if (mUpdateData.stepData.isSendCode) {
				return true;
			}
			valueMap.put("opCode", mUpdateData.stepData.opCode);
			if (mUpdateData.stepData.opCode == OP_CODE_PKT_RCPT_NOTIF_REQ) {
				valueMap.put("size", UPDATE_DATA_COUNT);
			} else if (mUpdateData.stepData.opCode == OP_CODE_START_DFU) {
				valueMap.put("size", mUpdateData.data.length);
				valueMap.put("crc", CrcUtil.tdCrc16(0x00, mUpdateData.data, mUpdateData.data.length));
			}
			mUpdateData.stepData.isSendCode = true;
			codeLayout =  mUpdateData.stepData.sendCode;
		}

		// Waits half a second before the validate command is written.
		if (mUpdateData.stepData.opCode == OP_CODE_VALIDATE) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int valueLenBit = ParamMapToByte(valueMap, codeLayout, valueBuffer, 0);
		int valueLen = (int)Math.ceil(valueLenBit / 8.0);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < valueLen; i++) {
			byte b = valueBuffer[i];
			String hex = String.format("%02X", b);
			builder.append(hex);
		}
		LogUtil.d(TAG, "sendCode: " + builder);
		int offset = 0;
		int retryCount = 0;
		while (valueLen > offset) {
			// Writes the packet in chunks of at most 20 bytes, each waiting for OnWrite. A failed
			// chunk is retried up to 3 times, but the method gives up at once if the device has
			// disconnected.
			int len = Math.min(valueLen - offset, 20);
			byte[] writeDatas = new byte[len];
			System.arraycopy(valueBuffer, offset, writeDatas, 0, len);
			int err = WriteCode(writeDatas);
			if (err != 0) {
				if (retryCount < 3) {
					if (!mIsDeviceConnect) {
						return false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					retryCount++;
					continue;
				} else {
					return false;
				}
			}
			retryCount = 0;
			offset += len;
		}
		// Restarts the timeout clock so that CheckTimeout measures from the moment the step became
		// fully sent.
		synchronized (mThreadWait) {
			mUpdateData.sendTime = System.currentTimeMillis();
			mUpdateData.retry = 0;
		}
		return true;
	}

	/**
	 * For the firmware step, sends the next chunk of up to 1000 bytes starting at curPos. Other
	 * steps encode their sendValue layout from an empty map. isSendValue is set before streaming,
	 * and UpdateDevice clears it again to request the next chunk.
	 */
	private boolean SendValue() {
		byte[] writeDatas;
		int len;
		synchronized (mThreadWait) {
			if (mUpdateData.stepData.isSendValue) {
				return true;
			}
			if (mUpdateData.stepData.opCode == OP_CODE_RECEIVE_FW) {
				len = 1000;
				// Trims the final chunk. For example, with 3072 bytes and curPos 3000, len becomes
				// 72.
				if (mUpdateData.curPos + len > mUpdateData.data.length) {
					len = mUpdateData.data.length - mUpdateData.curPos;
				}
				writeDatas = new byte[len];
				System.arraycopy(mUpdateData.data, mUpdateData.curPos, writeDatas, 0, len);
			} else {
				int bufferLen = 507;
				byte[] valueBuffer = new byte[bufferLen];
				Map<String, Object> valueMap = new HashMap<>();
				int valueLenBit = ParamMapToByte(valueMap, mUpdateData.stepData.sendValue, valueBuffer, 0);
				len = (int)Math.ceil(valueLenBit / 8.0);
				writeDatas = valueBuffer;
			}
			mUpdateData.stepData.isSendValue = true;
		}

		int offset = 0;
		int retryCount = 0;
		// Writes in 20-byte pieces with a 5 ms gap, so a 1000-byte chunk takes 50 writes. Each
		// piece may be retried up to 200 times at 10 ms intervals while the device stays
		// connected.
		while (len > offset) {
			int sl = Math.min(len - offset, 20);
			byte[] data = new byte[sl];
			System.arraycopy(writeDatas, offset, data, 0, sl);
			int err = WriteValue(data);
			if (err != 0) {
				if (retryCount < 200) {
					if (!mIsDeviceConnect) {
						return false;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					retryCount++;
					continue;
				} else {
					return false;
				}
			}
			retryCount = 0;
			offset += sl;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		synchronized (mThreadWait) {
			if (mUpdateData.stepData.opCode == OP_CODE_RECEIVE_FW) {
				// curPos advances only after the whole chunk is written. The receipt-size check in
				// UpdateDevice compares against this value.
				mUpdateData.curPos += len;
			}
			mUpdateData.sendTime = System.currentTimeMillis();
			mUpdateData.retry = 0;
			final UpdateCallback c = mUpdateData.callback;
			// Percentage of the image sent. For example, 1000 of 3072 bytes gives 32, and the
			// value is capped at 100.
			final int percent = Math.min(100, mUpdateData.curPos * 100 / mUpdateData.data.length);
			if (c != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						c.progress(percent);
					}
				});
			}
		}
		return true;
	}

	/**
	 * One pass of the job. It builds the current step, treats a missing step as success, then
	 * parses the image, sends the code and value, and consumes at most one complete response. If
	 * the responses are done, it moves to the next step.
	 */
	private void UpdateDevice() {
		synchronized (mThreadWait) {
			if (mUpdateData == null) {
				return;
			}
			MakeUpdateStep();
		}
		synchronized (mThreadWait) {
			if (mUpdateData.stepData == null) {
				LogUtil.d(TAG, "update over");
				final UpdateCallback c = mUpdateData.callback;
				// Success path. mErrStep becomes 0 before the callback is posted, and the device
				// is then disconnected.
				mErrStep = 0;
				mUpdateData = null;
				if (c != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							c.back(mErrStep, mErrState);
						}
					});
				}
				DisconnectDevice();
				return;
			}
		}

		if (!ReadHexData()) {
			LogUtil.d(TAG, "update fail: ReadHexData");
			mErrStep = -3;
			UpdateFail();
			return;
		}

		if (!SendCode()) {
			LogUtil.d(TAG, "update fail: SendCode");
			UpdateFail();
			return;
		}

		if (!SendValue()) {
			LogUtil.d(TAG, "update fail: SendValue");
			UpdateFail();
			return;
		}

		Map result = null;
		synchronized (mThreadWait) {
			// The primary response takes precedence over the alternative one. Its buffer and count
			// are cleared so that each response is parsed exactly once, which also re-opens
			// NotifyCommand for the next response.
			if (mUpdateData.stepData.receive != null
					&& mUpdateData.stepData.receiveData != null
					&& mUpdateData.stepData.receiveLen > 0
					&& mUpdateData.stepData.receiveLen == mUpdateData.stepData.curReceiveLen) {
				result = new HashMap<>();
				ReadParamMap(mUpdateData.stepData.receiveData,
						0, result,
						mUpdateData.stepData.receive, new HashMap<String, Boolean>());
				mUpdateData.stepData.receiveData = null;
				mUpdateData.stepData.curReceiveLen = 0;
			} else if (
					mUpdateData.stepData.receive1 != null
							&& mUpdateData.stepData.receiveData1 != null
							&& mUpdateData.stepData.receiveLen1 > 0
							&& mUpdateData.stepData.receiveLen1 == mUpdateData.stepData.curReceiveLen1) {
				result = new HashMap<>();
				ReadParamMap(mUpdateData.stepData.receiveData1,
						0, result,
						mUpdateData.stepData.receive1, new HashMap<String, Boolean>());
				mUpdateData.stepData.receiveData1 = null;
				mUpdateData.stepData.curReceiveLen1 = 0;
			}
		}

		if (result != null) {
			LogUtil.d(TAG, new JSONObject(result).toString());
			// Any "state" other than 1 fails the job, with mErrState set to that state and
			// mErrStep still the current step's opcode.
			if (result.containsKey("state")
					&& (int)result.get("state") != 1) {
				LogUtil.d(TAG, String.format(Locale.getDefault(), "update fail state: %d", (int)result.get("state")));
				mErrState = (int)result.get("state");
				UpdateFail();
				return;
			}

			int code = -1;
			if (result.containsKey("code")) {
				code = (int)result.get("code");
			}
			// In a receipt notification, the reported size must equal the bytes streamed so far. A
			// mismatch fails with step OP_CODE_PKT_RCPT_NOTIF and state 1.
			if (code == OP_CODE_PKT_RCPT_NOTIF) {
				int sendsize = -1;
				if (result.containsKey("size")) {
					sendsize = (int)result.get("size");
				}
				int writesize;
				synchronized (mThreadWait) {
					writesize = mUpdateData.curPos;
				}
				if (writesize != sendsize) {
					LogUtil.d(TAG, String.format(Locale.getDefault(), "update fail writesize: %d\treceivesize: %d",
							writesize, sendsize));
					mErrStep = OP_CODE_PKT_RCPT_NOTIF;
					mErrState = 1;
					UpdateFail();
					return;
				}
			}

			synchronized (mThreadWait) {
				// During the firmware step, a response before the image is complete only clears
				// isSendValue, so the next pass streams another chunk without resending the code.
				// Once curPos reaches the end, the response completes the step.
				if (mUpdateData.stepData.opCode == OP_CODE_RECEIVE_FW) {
					if (mUpdateData.curPos >= mUpdateData.data.length) {
						mUpdateData.stepData.receive = null;
						mUpdateData.stepData.receive1 = null;
					} else {
						mUpdateData.stepData.isSendValue = false;
					}
				} else {
					mUpdateData.stepData.receive = null;
					mUpdateData.stepData.receive1 = null;
				}
			}
		}

		synchronized (mThreadWait) {
			// Advances only when everything is sent and every response is consumed. sendTime is
			// reset so that the timeout is counted per step, and the next step is built at once.
			if (mUpdateData.stepData.isSendValue
					&& mUpdateData.stepData.isSendCode
					&& mUpdateData.stepData.receive == null
					&& mUpdateData.stepData.receive1 == null) {
				mUpdateData.stepIdx++;
				mUpdateData.stepData = null;
				mUpdateData.sendTime = System.currentTimeMillis();
				mUpdateData.retry = 0;
				MakeUpdateStep();
			}
		}
	}


	/**
	 * Called from Notify with the raw value from the code characteristic. Data is ignored unless
	 * the step is fully sent and no complete response is still waiting. The length picks the slot:
	 * receiveLen fills receiveData, receiveLen1 fills receiveData1, and any other length is logged
	 * as an error.
	 */
	public void NotifyCommand(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			String hex = String.format("%02X", b);
			builder.append(hex);
		}
		LogUtil.d(TAG, "NotifyCommand: " + builder);
		try {
			synchronized (mThreadWait) {
				if (mUpdateData == null
						|| mUpdateData.stepData == null
						|| !mUpdateData.stepData.isSendValue
						|| !mUpdateData.stepData.isSendCode
						|| ((mUpdateData.stepData.receiveLen > 0
						&& mUpdateData.stepData.receiveLen <= mUpdateData.stepData.curReceiveLen)
						|| (mUpdateData.stepData.receiveLen1 > 0
						&& mUpdateData.stepData.receiveLen1 <= mUpdateData.stepData.curReceiveLen1))) {
					return;
				}
				int len = data.length;
				if (len == mUpdateData.stepData.receiveLen) {
					// Because complete responses are rejected above, curReceiveLen is 0 here, so
					// curLen equals the notification length.
					int curLen = Math.min(mUpdateData.stepData.receiveLen - mUpdateData.stepData.curReceiveLen, len);
					mUpdateData.stepData.receiveData = new byte[curLen];
					mUpdateData.stepData.curReceiveLen += curLen;
					System.arraycopy(data, 0, mUpdateData.stepData.receiveData, 0, curLen);
				} else if (len == mUpdateData.stepData.receiveLen1) {
					int curLen = Math.min(mUpdateData.stepData.receiveLen1 - mUpdateData.stepData.curReceiveLen1, len);
					mUpdateData.stepData.receiveData1 = new byte[curLen];
					mUpdateData.stepData.curReceiveLen1 += curLen;
					System.arraycopy(data, 0, mUpdateData.stepData.receiveData1, 0, curLen);
				}

				if ((mUpdateData.stepData.receiveLen > 0 && mUpdateData.stepData.receiveLen <= mUpdateData.stepData.curReceiveLen)
						|| (mUpdateData.stepData.receiveLen1 > 0 && mUpdateData.stepData.receiveLen1 <= mUpdateData.stepData.curReceiveLen1)) {
					LogUtil.d(TAG, "notifyRead suc");
					// Wakes the worker so that UpdateDevice parses the response without waiting
					// for the one-second poll.
					mThreadWait.notifyAll();
				} else {
					LogUtil.d(TAG, "notifyRead error");
				}
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Request that Write is currently waiting on. mNotifyWaitRunnable re-issues it.
	 */
	private UpdateWriteData mCurWrite = null;
	/**
	 * Takes one queued request and waits on mWriteWait until OnWrite or a wake-up from a state
	 * change. Success is a GATT_SUCCESS mWriteState.
	 */
	private void Write() {
		UpdateWriteData waitOne;
		synchronized (mThreadWait) {
			if (mWriteReadDatas.isEmpty()) {
				return;
			}
			waitOne = mWriteReadDatas.remove(0);
		}
		if (waitOne == null) {
			return;
		}

		int retryCount = 0;
		// A request whose characteristic is null is dropped without any write.
		while (waitOne.charact != null) {
			if (waitOne.charact == mUpdateCode) {
				mBlueToothInstance.setCharacteristicNotification(waitOne.charact, waitOne.readEnable);
			}
			synchronized (mThreadWait) {
				mCurWrite = waitOne;
			}
			mHandler.postDelayed(mNotifyWaitRunnable, 1000);
			synchronized (mWriteWait) {
				try {
					mWriteWait.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.removeCallbacks(mNotifyWaitRunnable);
			synchronized (mThreadWait) {
				mCurWrite = null;
			}
			if (BluetoothGatt.GATT_SUCCESS == mWriteState) {
				break;
			}
			// The post-increment allows retries at counts 0, 1 and 2, so up to four attempts in
			// all while connected. After that a still-connected device is disconnected.
			if (retryCount++ < 3 && mBlueToothInstance.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
				continue;
			} else {
				if (mBlueToothInstance.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
					DisconnectDevice();
				}
				break;
			}
		}
	}

	/**
	 * Fails the job when more than 30 seconds have passed since the last send or step advance
	 * while the step is fully sent and waiting for a response. Steps that are still sending are
	 * not timed out here. UpdateFail runs inside the lock, which works because Java monitors are
	 * reentrant.
	 */
	private void CheckTimeout() {
		synchronized (mThreadWait) {
			if (mUpdateData == null) {
				return;
			}
			if (System.currentTimeMillis() - mUpdateData.sendTime > 30000) {
				if (mUpdateData.stepData != null
						&& mUpdateData.stepData.isSendCode
						&& mUpdateData.stepData.isSendValue) {
					UpdateFail();
				}
			}
		}
	}
}
