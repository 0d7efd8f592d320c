/*
 * Runs one Bluetooth LE peripheral link. It scans for the device, connects to it, finds two GATT
 * services, and exchanges framed packets with it. Callers queue work through Request,
 * RequestWriteFlash, Read and Read9Six under the mThreadWait lock. One worker thread, started by
 * Init, drains those queues: it sends each frame in 20-byte chunks and blocks on mWriteWait until
 * OnWrite reports the result. NotifyCommand rebuilds incoming notifications into an 8-byte header
 * plus a body. Receive matches each frame to a pending request by sequence id and queues a reply
 * through WriteRet. Init must run first, because it creates mHandler, which every listener and
 * callback post uses.
 */
package com.ixtetec.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;

import com.ixtetec.bluetooth.proto.BaseProto;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.SportProto;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.bluetooth.utils.ScanRecordUtil;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 蓝牙基础处理类
 * 负责蓝牙连接、收发数据等
 */
public class BlueToothDevice extends BlueToothBase {

	/**
	 * Uses the runtime class name, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getName();

	/**
	 * Set by StartScan and cleared by StopScan and OnStopScan. The worker thread only starts a new
	 * scan while this is false.
	 */
	private boolean mStartScan = false;

	/**
	 * The duration last passed to startScan, in milliseconds. Every StartScan call overwrites it.
	 */
	private long mScanTime = 30000;

	/**
	 * Starts as true. Together with connectBG == 0 it blocks scanning, connecting and every
	 * request.
	 */
	protected boolean mIsBackground = true;
	/**
	 * Moving to the background when connectBG is 0 stops the scan and drops the link. Moving to
	 * the foreground only clears the flag. Reconnecting is left to StartScan or to the worker
	 * thread's idle check.
	 */
	public void setIsBackground(boolean isBackground)
	{
		mIsBackground = isBackground;

		if(mIsBackground && mDevInfo != null && mDevInfo.connectBG == 0)
		{
			LogUtil.d(TAG,"Background Disconnect");
			StopScan();
			DisconnectDevice();
		}
	}

	/**
	 * UUID strings of the command service and its write characteristic, resolved in
	 * OnServicesDiscovered. They are protected so a subclass can point them elsewhere before
	 * connecting.
	 */
	protected String mComServiceGatt = GattAttributes.TD_ComService;

	protected String mComWCommandGatt = GattAttributes.TD_ComWCommand;


	/**
	 * Compared by identity in Notify to send notifications from this service to NotifyCommand.
	 */
	private BluetoothGattService mGattService;

	/**
	 * Second service. Notify sends its notifications to Notify9Six, and Read9Six subscribes to
	 * m9SixRead.
	 */
	private BluetoothGattService m9SixService;
	private BluetoothGattCharacteristic m9SixRead;
	


	/**
	 * When null, the background guard, the search tag filter and the worker thread's automatic
	 * scan are all skipped.
	 */
	protected BluetoothDeviceData mDevInfo = null;

	/**
	 * Handler on the main looper, created in Init. Every listener and request callback runs
	 * through it.
	 */
	protected Handler mHandler;

	/**
	 * Requests waiting to be sent. New requests go to the tail. Priority commands, timed-out
	 * resends and writes pushed back by Write go to index 0.
	 */
	protected final ArrayList<WriteData> mWriteData = new ArrayList<WriteData>();
	/**
	 * Notification subscribe jobs. Write always serves these before anything in mWriteData.
	 */
	private final ArrayList<WriteData> mWriteReadData = new ArrayList<WriteData>();
	/**
	 * Requests already sent and awaiting the device's end frame, keyed by sequence id. While this
	 * is non-empty Write sends nothing new, so at most one request is in flight.
	 */
	private final Map<Integer,WriteData> mRequestData = new HashMap<>();
	/**
	 * Complete frames built by NotifyCommand, waiting for Receive on the worker thread.
	 */
	private final ArrayList<ReceiveData> mReceiveData = new ArrayList<ReceiveData>();
	/**
	 * Reply frames built by WriteRet. WriteBack sends them before any new request on each loop
	 * pass.
	 */
	private final ArrayList<WriteBackData> mWriteBackData = new ArrayList<WriteBackData>();

	/**
	 * Devices seen during the current scan, guarded by its own monitor. mRunnable removes entries
	 * that go stale.
	 */
	private final ArrayList<LeDeviceInfo> mLeDevices = new ArrayList<LeDeviceInfo>();

	/**
	 * Single lock for every queue. Each enqueue calls notifyAll on it to wake the worker thread.
	 */
	private final Object mThreadWait = new Object();

	private int mCurSequenceId;
	/**
	 * Reassembly state for NotifyCommand. A non-null mReceiveHead means a header is partly read. A
	 * non-null mReceiveBytes means a body of known length is being filled. The size fields count
	 * the bytes copied so far.
	 */
	private byte[] mReceiveHead;
	private byte[] mReceiveBytes;
	private int mCurHeadSize;
	private int mCurReceiveSize;
	/**
	 * Becomes true only when both services are found in OnServicesDiscovered. The worker thread
	 * sends nothing while it is false.
	 */
	private boolean mIsDeviceConnect;


	/**
	 * Set by ConnectDevice before the connect call, so GetConnectDevice reports the device during
	 * the attempt. Cleared on failure and on disconnect.
	 */
	private LeDeviceInfo mCurConnectDev = null;

	public boolean GetIsDeviceConnect(){return mIsDeviceConnect;}
	/**
	 * Set by Receive when a command 3 reply with key 2 or 4 carries ret 0. Until then Write holds
	 * back every request except command 3 with keys 1, 3, 5, 8 or 10.
	 */
	private boolean mIsLogined;

	protected BlueToothDevice() {

	}


	/**
	 * The base class returns false. So, unless a subclass overrides it, Request accepts only the
	 * command 3 exceptions and RequestWriteFlash always fails.
	 */
	protected boolean isBindDev() {
		return false;
	}

	/**
	 * Hook run after both services are resolved but before mIsDeviceConnect becomes true. Anything
	 * it queues waits until the flag is set.
	 */
	protected void loginDev() {

	}

	public void setDeviceInfo(BluetoothDeviceData devInfo) {
		mDevInfo = devInfo;
	}
	
	public BluetoothDeviceData getDeviceInfo() {
		return mDevInfo;
	}


	
	/**
	 * A failed discovery reports code 2 to listeners, stops scanning and still returns true. A
	 * missing command service or second service disconnects and returns false. Otherwise it
	 * resolves the characteristics, queues the notify subscription, calls loginDev, marks the link
	 * as connected, clears any half-built frame and wakes the worker thread.
	 */
	@Override
	@CallSuper
	public boolean OnServicesDiscovered(boolean isSuc)
	{
		if(!isSuc){

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Iterates a copy, so a listener can register or unregister from inside its
					// own callback.
					Map<?,Listener> listeners = new HashMap<>(mListeners);
					for (Listener listener : listeners.values()) {
						listener.OnConnectComplete(2);
					}
				}
			});

			mCurConnectDev = null;
			StopScan();
			return true;
		}

		mGattService = mBlueToothInstance.getSupportedGattServices(UUID.fromString(mComServiceGatt));
		if(mGattService == null)
		{
			mBlueToothInstance.disconnectDevice();
			mCurConnectDev = null;
			StopScan();
			return false;
		}

		mCharacteristicRead = mGattService.getCharacteristic(UUID.fromString(mComNotifyGatt));
		mCharacteristicWrite = mGattService.getCharacteristic(UUID.fromString(mComWCommandGatt));
		// Read puts this job at index 0 of mWriteReadData, so it is the first thing sent once the
		// worker thread sees the link as connected.
		Read(true);

		m9SixService = mBlueToothInstance.getSupportedGattServices(UUID.fromString(m9SixServiceGatt));
		if(m9SixService == null)
		{
			mBlueToothInstance.disconnectDevice();
			mCurConnectDev = null;
			StopScan();
			return false;
		}

		m9SixRead = m9SixService.getCharacteristic(UUID.fromString(m9SixReadGatt));
		mFlashWrite = m9SixService.getCharacteristic(UUID.fromString(mFlashWriteGatt));


		loginDev();

		
		mIsDeviceConnect = true;


		// Throws away any partial frame from an earlier link, so the first notification starts
		// with a search for a header.
		mReceiveBytes = null;
		mReceiveHead = null;
		mCurReceiveSize = 0;
		mCurHeadSize = 0;

		// Wakes the worker thread out of its one-second disconnected wait, so queued work goes out
		// at once.
		synchronized(mThreadWait)
		{
			mThreadWait.notifyAll();
		}



		
		return true;
	}

	@Override
	public LeDeviceInfo GetConnectDevice()
	{
		return mCurConnectDev;
	}

	public boolean IsStartScan()
	{
		return mStartScan;
	}
	
	@Override
	public boolean DeviceIsConnect()
	{
		return mIsDeviceConnect;
	}

	/**
	 * Uses the default 30000 ms window.
	 */
	public void StartScan()
	{
		StartScan(30000);
	}
	
	/**
	 * Returns without scanning when backgrounded with connectBG 0, during a firmware update, or
	 * while the adapter is uninitialised. A configured short uuid is expanded with the Bluetooth
	 * base UUID into a scan filter. For example, "1234" becomes
	 * 00001234-0000-1000-8000-00805F9B34FB. It then starts mRunnable, which repeats every 2 s.
	 */
	@CallSuper
	public void StartScan(long scanTimer) 
	{
		if(mIsBackground && mDevInfo != null && mDevInfo.connectBG == 0)
			return;

		if(BlueToothUpdate.GetInstance().IsUpdateing())
			return;
		
		if(mBlueToothInstance.IsUninit()){
			return;
		}

		mStartScan = true;

		mScanTime = scanTimer;
		UUID[] search = null;
		if(mDevInfo != null && mDevInfo.uuid != null && !mDevInfo.uuid.equals(""))
		{
			String uuidStr = "";
			uuidStr = String.format("0000%s-0000-1000-8000-00805F9B34FB",mDevInfo.uuid);
			search = new UUID[]{UUID.fromString(uuidStr)};
			mBlueToothInstance.startScan(search,mScanTime);
		}
		else
			mBlueToothInstance.startScan(null,mScanTime);

		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	/**
	 * Called every 2 s from mRunnable. It uses reflection to call the hidden isConnected on each
	 * bonded device. Devices whose address matches one already held by the BlueToothHandring,
	 * BlueToothRunSprite or BlueToothFitnessRing singletons are skipped, and the rest go to
	 * CheckConnectDevice. Any exception, such as a null adapter or a missing method, is printed
	 * and ends this pass.
	 */
	private void ScanConnectDevice()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			for (BluetoothDevice bluetoothDevice : adapter.getBondedDevices()) {
				Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
				isConnectedMethod.setAccessible(true);
				boolean isConnected = (boolean) isConnectedMethod.invoke(bluetoothDevice, (Object[]) null);
				if (isConnected) {
					String address = bluetoothDevice.getAddress();

					LeDeviceInfo curConnect = BlueToothHandring.GetInstance().GetConnectDevice();
					if (curConnect != null && curConnect.mDevice != null && curConnect.mDevice.getAddress().endsWith(address))
						continue;
					curConnect = BlueToothRunSprite.GetInstance().GetConnectDevice();
					if (curConnect != null && curConnect.mDevice != null && curConnect.mDevice.getAddress().endsWith(address))
						continue;
					curConnect = BlueToothFitnessRing.GetInstance().GetConnectDevice();
					if (curConnect != null && curConnect.mDevice != null && curConnect.mDevice.getAddress().endsWith(address))
						continue;

					CheckConnectDevice(bluetoothDevice);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unpairs the bonded device with the same address by calling the hidden removeBond through
	 * reflection. It acts on the first match only, and failures are only printed.
	 */
	@CallSuper
	public void RemoveBondDevice(BluetoothDevice bluetoothDevice)
	{
		if(bluetoothDevice == null)
			return;

		try {
			for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
				if (device.getAddress().equals(bluetoothDevice.getAddress())) {
					Method isConnectedMethod = device.getClass().getMethod("removeBond", (Class[]) null);
					isConnectedMethod.invoke(device,(Object[])null);
					break;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A device already listed only has its updateTime refreshed, so mRunnable keeps it. Any other
	 * device is probed by BlueToothScanConnectDevice. Its scan data comes back through the
	 * callback, which sends it down the same path as a real advertisement.
	 */
	private void CheckConnectDevice(BluetoothDevice device)
	{
		synchronized (mLeDevices) {

			for (LeDeviceInfo info : mLeDevices) {
				if (info.mDevice.getAddress().equals(device.getAddress())) {

					info.updateTime = System.currentTimeMillis();

					return;
				}
			}
		}

		final LeDeviceInfo info = new LeDeviceInfo();
		info.mDevice = device;
		new BlueToothScanConnectDevice(new BlueToothScanConnectDevice.CheckConnectDeviceCallback() {
			@Override
			public void back(final byte[] scanData) {
				if(scanData == null)
					return;

				// Wraps the data as one advertising structure: a length byte counting the type
				// byte plus the payload, then type 0xFF (manufacturer-specific). For example, 6
				// bytes of data give an 8-byte record whose first byte is 7. The rssi is passed as
				// 0.
				byte[] connectData = new byte[scanData.length + 2];
				connectData[0] = (byte)(scanData.length+1);
				connectData[1] = -1;
				System.arraycopy(scanData,0,connectData,2,scanData.length);
				OnFindDeviced(device,0,connectData);
			}
		}).ConnectDevice(info);
	}
	/**
	 * Returns a snapshot, so callers can iterate it while scan callbacks change the list.
	 */
	public ArrayList<LeDeviceInfo> GetDevices()
	{
		ArrayList<LeDeviceInfo> ret;
		synchronized (mLeDevices){
			ret = new ArrayList<>(mLeDevices);
		}

		return ret;
	}
	
	/**
	 * Clears the flag before stopping the radio. So if the stack then reports OnStopScan, queued
	 * requests are not failed.
	 */
	@CallSuper
	public void StopScan()
	{	
		mStartScan = false;

		synchronized(mLeDevices){
			mLeDevices.clear();
		}
		
		mBlueToothInstance.stopScan();

		mHandler.removeCallbacks(mRunnable);
	}
	
	/**
	 * The three guards return without any callback. Only a null device is reported to listeners,
	 * with code 2.
	 */
	@Override
	@CallSuper
	public void ConnectDevice(LeDeviceInfo device)
	{
		if(mIsBackground && mDevInfo != null && mDevInfo.connectBG == 0)
			return;

		if(BlueToothUpdate.GetInstance().IsUpdateing())
			return;
		
		if(mBlueToothInstance.IsUninit()){
			return;
		}
		if(device == null || device.mDevice == null)
		{
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Map<?,Listener> listeners = new HashMap<>(mListeners);
					for (Listener listener : listeners.values()) {
						listener.OnConnectComplete(2);
					}
				}
			});

			return;
		}
			
		mCurConnectDev = device;
		mBlueToothInstance.connectDevice(device.mDevice);
	}

	/**
	 * Only asks the stack to disconnect. Resetting flags and failing requests happen in
	 * OnDisconnect.
	 */
	@Override
	@CallSuper
	public void DisconnectDevice() {

		mBlueToothInstance.disconnectDevice();
	}
	
	/**
	 * When searchTag is set, it reads a tag from the record's specific data at searchTagId and
	 * ignores devices with a different tag. A new address is added and announced once through
	 * OnFindDevice. A repeat sighting only refreshes rssi and time, not scanRecord. connectBindDev
	 * runs on every sighting.
	 */
	@Override
	@CallSuper
	public void OnFindDeviced(BluetoothDevice device, int rssi, byte[] scanRecord) {
		ScanRecordUtil deviceRecord = ScanRecordUtil.parseFromBytes(scanRecord);

		if(mDevInfo != null && mDevInfo.searchTag != null && !"".equals(mDevInfo.searchTag)){
			String tag = getTag(deviceRecord.getSpeData(),mDevInfo.searchTagId);
			if(!mDevInfo.searchTag.equals(tag))
				return;
		}

		boolean find = false;

		LeDeviceInfo leDevice = null;

		synchronized (mLeDevices) {

			for (LeDeviceInfo info : mLeDevices) {
				if (info.mDevice.getAddress().equals(device.getAddress())) {
					leDevice = info;
					info.rssi = rssi;
					info.updateTime = System.currentTimeMillis();
					find = true;
					break;
				}
			}

			if (!find) {
				final LeDeviceInfo info = new LeDeviceInfo();
				info.mDevice = device;
				info.rssi = rssi;
				info.scanRecord = deviceRecord;
				info.updateTime = System.currentTimeMillis();
				mLeDevices.add(info);
				leDevice = info;

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Map<?,Listener> listeners = new HashMap<>(mListeners);
						for (Listener listener : listeners.values()) {
							listener.OnFindDevice(info);
						}
					}
				});
			}

		}

		connectBindDev(leDevice);

	}

	/**
	 * Hook for subclasses to connect automatically to a matching device. The base class does
	 * nothing.
	 */
	protected void connectBindDev(LeDeviceInfo leDeviceInfo)
	{

	}

	@Override
	@CallSuper
	public void OnStartScan()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<?,Listener> listeners = new HashMap<>(mListeners);
				for (Listener listener : listeners.values()) {
					listener.OnStartSacn();
				}
			}
		});
		
	}
	
	/**
	 * If mStartScan is still set, the scan ended without StopScan, so every pending request is
	 * failed with code 2. Listeners first get OnFindDevice(null) as an end marker and then
	 * OnStopScan, posted in that order.
	 */
	@Override
	@CallSuper
	public void OnStopScan()
	{
		if(mStartScan)
			RemoveAllRequest();

		mStartScan = false;

		synchronized(mLeDevices){
			mLeDevices.clear();
		}
		
		mHandler.removeCallbacks(mRunnable);
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<?,Listener> listeners = new HashMap<>(mListeners);
				for (Listener listener : listeners.values()) {
					listener.OnFindDevice(null);
				}
			}
		});

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<?,Listener> listeners = new HashMap<>(mListeners);
				for (Listener listener : listeners.values()) {
					listener.OnStopScan();
				}
			}
		});
		
	}
	
	/**
	 * Clears the connection and login flags before RemoveAllRequest. Requests queued after this
	 * wait for a reconnect, because the worker thread does not send while disconnected.
	 */
	@Override
	@CallSuper
	public void OnDisconnect()
	{
		mIsDeviceConnect = false;
		mIsLogined = false;

		mCurConnectDev = null;

		RemoveAllRequest();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<?,Listener> listeners = new LinkedHashMap<>(mListeners);
				for (Listener listener : listeners.values()) {
					listener.OnDisconnect();
				}
			}
		});
		
	}
	
	/**
	 * Enabling re-initialises the adapter, restarts a running scan and wakes any chunk write
	 * blocked on mWriteWait. Disabling runs the disconnect path, uninitialises and stops
	 * mRunnable. Listeners are told in both cases.
	 */
	@Override
	@CallSuper
	public void OnBluetoothStateChange(boolean isEnable) {

		if(isEnable)
		{
			mBlueToothInstance.init();

			if(mStartScan)
			{
				StopScan();
				StartScan();
			}

			// A write started before the radio reset will never get OnWrite. Waking it lets Write
			// return with the last mWriteState.
			synchronized (mWriteWait)
			{
				mWriteWait.notifyAll();
			}
		}
		else
		{
			OnDisconnect();
			mBlueToothInstance.uninit();

			mHandler.removeCallbacks(mRunnable);
		}

		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<?,Listener> listeners = new HashMap<>(mListeners);
				for (Listener listener : listeners.values()) {
					listener.OnBluetoothEnable(isEnable);
				}
			}
		});
	}

	
	/**
	 * Field initialisers run in textual order before the constructor body, so these are set before
	 * any method uses them, even though they are declared here.
	 */
	protected String mComNotifyGatt = GattAttributes.TD_ComNotify;

	protected String m9SixServiceGatt = GattAttributes.TD_9SixService;
	protected String m9SixReadGatt = GattAttributes.TD_9SixRead;

	/**
	 * Both are null until OnServicesDiscovered resolves them.
	 */
	private BluetoothGattCharacteristic mCharacteristicRead;
	private BluetoothGattCharacteristic mCharacteristicWrite;


	protected String mFlashWriteGatt = GattAttributes.TD_FlashWrite;
	private BluetoothGattCharacteristic mFlashWrite;

	
	/**
	 * Captures mCharacteristicRead as it is at call time. Each job goes to index 0, so the most
	 * recent Read or Read9Six is served first.
	 */
	@CallSuper
	public void Read(boolean enable)
	{
		synchronized(mThreadWait){
			
			final WriteData write = new WriteData();
			write.isRead = true;
			write.readEnable = enable;
			write.character = mCharacteristicRead;
			mWriteReadData.add(0, write);
			
			mThreadWait.notifyAll();
		}
		
	}

	/**
	 * Same as Read, but for the notify characteristic of the second service.
	 */
	@CallSuper
	public void Read9Six(boolean enable)
	{
		synchronized(mThreadWait){

			final WriteData write = new WriteData();
			write.isRead = true;
			write.readEnable = enable;
			write.character = m9SixRead;
			mWriteReadData.add(0, write);

			mThreadWait.notifyAll();
		}

	}
	
	/**
	 * Fails every in-flight and queued request with code 2 on the main thread, then drops replies
	 * and subscribe jobs. It also wakes both monitors, so neither the worker thread nor a blocked
	 * chunk write keeps waiting.
	 */
	private void RemoveAllRequest()
	{
		synchronized(mThreadWait){

			Iterator<Map.Entry<Integer, WriteData>> it = mRequestData.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<Integer, WriteData> entry = it.next();
				if(entry.getValue().callback != null)
				{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							entry.getValue().callback.back(ERR_WRITE_FAIL);
						}
					});
				}

				it.remove();
			}

			Iterator<WriteData> writes = mWriteData.iterator();
			while (writes.hasNext())
			{
				final WriteData data = writes.next();
				if(data.callback != null)
				{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							data.callback.back(ERR_WRITE_FAIL);
						}
					});
				}

				writes.remove();
			}

			mRequestData.clear();
			mWriteBackData.clear();
			mWriteReadData.clear();

			mThreadWait.notifyAll();
		}

		synchronized(mWriteWait)
		{
			mWriteWait.notifyAll();
		}

	}

	/**
	 * Status from the last OnWrite. Callers treat 0 as success and anything else as a failure.
	 */
	private int mWriteState;
	/**
	 * Set by OnWrite under mWriteWait, cleared before each chunk write.
	 */
	private boolean mWriteDone;
	/**
	 * Sends one chunk. It returns -1 if the stack refuses it at once. Otherwise it arms a 10 s
	 * watchdog that disconnects, blocks until OnWrite or another notifyAll, and returns
	 * mWriteState. It must run on the worker thread: on the main thread the watchdog could never
	 * fire.
	 */
	private int Write(byte[] datas)
	{
		synchronized (mWriteWait)
		{
			mWriteDone = false;
		}

		boolean ret = mBlueToothInstance.writeCharacteristic(mCharacteristicWrite,datas);

		LogUtil.d(TAG,"Write: " + ret);

		if(!ret)
			return -1;

		mHandler.postDelayed(mWriteWaitRunnable,10000);

		synchronized (mWriteWait)
		{
			try {
				if(!mWriteDone)
					mWriteWait.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mHandler.removeCallbacks(mWriteWaitRunnable);

		return mWriteState;
	}

	/**
	 * The flash path does not wait for OnWrite. Returning 0 only means the stack accepted the
	 * chunk.
	 */
	private int WriteFlash(byte[] datas)
	{
		boolean ret = mBlueToothInstance.writeCharacteristic(mFlashWrite,datas);

		return ret?0:-1;
	}

	/**
	 * A separate monitor from mThreadWait, so a blocked chunk write does not stop other threads
	 * from queueing work.
	 */
	private final Object mWriteWait = new Object();
	
	@Override
	@CallSuper
	public void OnWrite(int state)
	{

		LogUtil.d(TAG,"OnWrite: " + state);

		// Stored before the notify, so the woken writer reads this write's status.
		mWriteState = state;

		synchronized (mWriteWait)
		{
			mWriteDone = true;
			mWriteWait.notifyAll();
		}
	}
	
	/**
	 * Resets link state, creates the main handler and starts the worker thread, which never exits.
	 * Each pass handles one received frame and checks timeouts, then sleeps if every queue is
	 * empty. When connected, it sends pending replies and then at most one request.
	 */
	@Override
	@CallSuper
	protected void Init() 
	{
		super.Init();
		
		mCurSequenceId = 0;
		mReceiveHead = null;
		mReceiveBytes = null;
		mIsDeviceConnect = false;
		mCurConnectDev = null;
		mIsLogined = false;

		
		mHandler = new Handler(Looper.getMainLooper());
		
		new Thread()
		{
			@Override
			public void run() {

				
				while(true)
				{

					Receive();
					
					CheckTimeout();
					
					
					synchronized (mThreadWait) {

						
						// Untimed wait: work only gets noticed because every producer calls
						// notifyAll after queueing.
						if(mReceiveData.isEmpty() && mWriteData.isEmpty() && mRequestData.isEmpty() && mWriteBackData.isEmpty() && mWriteReadData.isEmpty()){
							LogUtil.d(TAG,"run: wait");
							try {
								mThreadWait.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							LogUtil.d(TAG,"run: wait out");
							continue;
						}
					}

					// While disconnected, queued requests stay in place. A scan starts only when a
					// device is configured and the stack reports STATE_DISCONNECTED, then the
					// thread polls once a second. CheckTimeout keeps expiring old requests during
					// this time.
					if(!mIsDeviceConnect){

						if(!mStartScan && mDevInfo != null && mBlueToothInstance.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED)
						{
							StartScan();
						}

						synchronized (mThreadWait) {
							try 
							{
								mThreadWait.wait(1000);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
						continue;
					}

					LogUtil.d(TAG,"run: write mReceiveDatas:" + mReceiveData.size() + "\tmWriteDatas:" + mWriteData.size() + "\tmRequestDatas:" + mRequestData.size() + "\tmWriteBackDatas:" + mWriteBackData.size() + "\tmWriteReadDatas:" + mWriteReadData.size());
					
					// Replies go before new requests, so the device gets its confirmation ahead of
					// the next command.
					WriteBack();
					
					Write();

					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Guard failures call the callback with 2 on the caller's own thread and return false. Without
	 * a bound device, only command 3 with keys 1, 5, 8 or 10 is accepted. Callback codes used here
	 * are 0 for success, 1 for timeout and 2 for failure or cancel.
	 */
	@CallSuper
	public boolean Request(BlueToothData data, Callback callback) 
	{

		if(mIsBackground && mDevInfo != null && mDevInfo.connectBG == 0)
		{
			DisconnectDevice();

			if(callback != null)
				callback.back(ERR_WRITE_FAIL);

			return false;
		}

		if(BlueToothUpdate.GetInstance().IsUpdateing())
		{
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);

			return false;
		}

		if(mBlueToothInstance.IsUninit()){
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);
			return false;
		}
		
		if(!isBindDev() 
				&& !(data.command == BindProto.COMMAND && (data.key == BindProto.KEYS.BIND || data.key == BindProto.KEYS.UNBIND
						|| data.key == BindProto.KEYS.OUTBIND || data.key == BindProto.KEYS.OUTBIND_CHECK)))
		{
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);
			return false;
		}

		LogUtil.d(TAG,"Request: =======================command:" + data.command + "\tkey:" + data.key);

		synchronized(mThreadWait)
		{
			// The sequence id is taken under the lock, so concurrent callers get distinct ids. It
			// becomes the map key and the last 16 bits of the header.
			final WriteData write = new WriteData(data,mCurSequenceId,callback);
			mCurSequenceId = (mCurSequenceId + 1) & 0xFFFF;
			write.sendTime = System.currentTimeMillis();
			write.retry = 0;
			// Command 3 with key 1 or 3 jumps the queue.
			if(data.command == BindProto.COMMAND && (data.key == BindProto.KEYS.BIND || data.key == BindProto.KEYS.LOGIN))
				mWriteData.add(0, write);
			else
				mWriteData.add(write);


			mThreadWait.notifyAll();
		}
		return true;
	}
	
	/**
	 * Sends raw bytes with no header or sequence id, and needs a bound device. The callback gets 0
	 * once every chunk is accepted. The write never enters mRequestData, so it does not block
	 * later requests.
	 */
	@CallSuper
	public boolean RequestWriteFlash(byte[] data,Callback callback)
	{
		if(mIsBackground && mDevInfo != null && mDevInfo.connectBG == 0)
		{
			DisconnectDevice();

			if(callback != null)
				callback.back(ERR_WRITE_FAIL);

			return false;
		}


		if(BlueToothUpdate.GetInstance().IsUpdateing())
		{
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);

			return false;
		}

		if(mBlueToothInstance.IsUninit()){
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);
			return false;
		}
		
		if(!isBindDev()){
			if(callback != null)
				callback.back(ERR_WRITE_FAIL);
			return false;
		}

		LogUtil.d(TAG,"Request: =======================RequestWriteFlash");

		synchronized(mThreadWait)
		{
			final WriteData write = new WriteData();
			write.data = data;
			write.isFlash = true;
			write.sendTime = System.currentTimeMillis();
			write.retry = 0;
			write.callback = callback;
			mWriteData.add(write);

			mThreadWait.notifyAll();
		}
		return true;
	}
	
	@Override
	@CallSuper
	public void Notify(BluetoothGattCharacteristic character) 
	{
		// Routes by service identity. Notifications from any other service are ignored.
		if(character.getService() == mGattService)
			NotifyCommand(character.getValue());
		else if(character.getService() == m9SixService)
			Notify9Six(character.getValue());

	}

	/**
	 * Rebuilds frames from notifications in three phases: filling a body, finishing a header, or
	 * scanning for the 0xAB start byte. Leftover bytes are handled by recursion. For example, a
	 * 20-byte notification whose header declares a 30-byte body fills the header with 8 bytes and
	 * copies 12 into the body. The next notification supplies the other 18 bytes, and any bytes
	 * after those start a new header search.
	 */
	@CallSuper
	public void NotifyCommand(byte[] value) {
		
		int notifystart = 0;
		
		if(mReceiveBytes != null){
			// Never copies past the declared body length. Extra bytes are cut off below and
			// handled as the start of a new frame.
			int copyCount = Math.min(mReceiveBytes.length - mCurReceiveSize, value.length);
			System.arraycopy(value, notifystart, mReceiveBytes, mCurReceiveSize, copyCount);
			
			mCurReceiveSize += copyCount;

			if(mCurReceiveSize == mReceiveBytes.length)
			{
				synchronized(mThreadWait)
				{
					ReceiveData datas = new ReceiveData();
					datas.receiveHead = mReceiveHead;
					datas.receiveData = mReceiveBytes;
					mReceiveData.add(datas);
					
					mReceiveBytes = null;
					mCurReceiveSize = 0;

					mReceiveHead = null;
					mCurHeadSize = 0;


					mThreadWait.notifyAll();
				}
			}
			
			notifystart += copyCount;
			
			if(notifystart >= value.length)
			{
				return;
			}
			else
			{
				byte[] newValue = new byte[value.length - notifystart];
				System.arraycopy(value,notifystart,newValue,0,newValue.length);
				value = newValue;
				notifystart = 0;
			}
		}
		
		if(mReceiveHead != null)
		{
			int copyCount = Math.min(mReceiveHead.length - mCurHeadSize, value.length);
			System.arraycopy(value, notifystart, mReceiveHead, mCurHeadSize, copyCount);
			
			mCurHeadSize += copyCount;

			// Bit 11 is the end flag. End frames have no body and are queued right away. Otherwise
			// the 16-bit length at bit 16 sizes the body.
			if(mCurHeadSize == mReceiveHead.length)
			{
				if(BitUtil.readBoolean(mReceiveHead, 11))
				{
					synchronized(mThreadWait)
					{
						ReceiveData datas = new ReceiveData();
						datas.receiveHead = mReceiveHead;
						datas.receiveData = mReceiveBytes;
						mReceiveData.add(datas);
						
						mReceiveBytes = null;
						mCurReceiveSize = 0;

						mReceiveHead = null;
						mCurHeadSize = 0;

						mThreadWait.notifyAll();
					}
				}
				else
				{
					int len = BitUtil.readInt16(mReceiveHead, 16);

					// Anything over 504 bytes, the same as the 8 * 63 body buffer StructToByte
					// uses, throws away the whole frame and the rest of this notification.
					if(len > 504){
						mReceiveBytes = null;
						mCurReceiveSize = 0;
						
						mReceiveHead = null;
						mCurHeadSize = 0;
						return;
					}
					else
					{
						mReceiveBytes = new byte[len];
						mCurReceiveSize = 0;
					}
				}


			}
			
			if(copyCount < value.length)
			{
				byte[] newValue = new byte[value.length - copyCount];
				System.arraycopy(value,copyCount,newValue,0,newValue.length);
				
				NotifyCommand(newValue);
			}
			
			return;
		}
		
		// Bytes before the first 0xAB are discarded. mCurHeadSize is 0 here because every reset
		// sets it to 0.
		for(int i = notifystart;i < value.length;i++)
		{
			if(value[i] == BitUtil.intToByte(0xAB))
			{
				mReceiveHead = new byte[8];
				int copyCount = Math.min(value.length - i, 8);
				System.arraycopy(value, i, mReceiveHead, 0, copyCount);

				mCurHeadSize += copyCount;
				// A notification that ends mid-header leaves mCurHeadSize partial, so the next
				// call continues in the header phase.
				if(mCurHeadSize == mReceiveHead.length)
				{
					if(BitUtil.readBoolean(mReceiveHead, 11))
					{
						synchronized(mThreadWait)
						{
							ReceiveData datas = new ReceiveData();
							datas.receiveHead = mReceiveHead;
							datas.receiveData = mReceiveBytes;
							mReceiveData.add(datas);
							
							mReceiveBytes = null;
							mCurReceiveSize = 0;

							mReceiveHead = null;
							mCurHeadSize = 0;

							mThreadWait.notifyAll();
						}
					}
					else
					{
						int len = BitUtil.readInt16(mReceiveHead, 16);
						if(len > 504){
							mReceiveBytes = null;
							mCurReceiveSize = 0;
							
							mReceiveHead = null;
							mCurHeadSize = 0;
							return;
						}
						else
						{
							mReceiveBytes = new byte[len];
							mCurReceiveSize = 0;
						}
					}
				}
				
				if(i + copyCount < value.length)
				{
					byte[] newValue = new byte[value.length - i - copyCount];
					System.arraycopy(value,i + copyCount,newValue,0,newValue.length);
				
					NotifyCommand(newValue);
				}

				return;
			}
		}

	}

	/**
	 * Accepts only 18-byte values. The parsed fields are collected in con, which is what the hook
	 * receives on the main thread under command 5 and key 255. The map holding isSuc is not passed
	 * on.
	 */
	public void Notify9Six(byte[] value) {
		if(value.length != 18)
			return;

		final Map<String, Object> con = new HashMap<>();
		final Map<String, Boolean> param = new HashMap<String, Boolean>();
		param.put("isSuc", true);
		ReadParams(SportProto.COMMAND, SportProto.KEYS.DATA_9SIX, value, 0, con, param);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Receive(SportProto.COMMAND,SportProto.KEYS.DATA_9SIX,con);
			}
		});

	}

	/**
	 * Subclasses receive parsed device data here on the main thread. The base class ignores it.
	 */
	protected void Receive(int command, int key, Map<String, Object> con) {

	}
	
	/**
	 * Header layout, in bits: marker 0 to 7, reserved 8 to 9, confirm at 10, end at 11, four bits
	 * 12 to 15, length 16 to 31, CRC 32 to 47, sequence id 48 to 63. End frames settle a sent
	 * request. Other frames are data from the device: their CRC is checked, they are parsed and
	 * then answered through WriteRet.
	 */
	private void Receive() {

		final ReceiveData datas;
		
		synchronized (mThreadWait) {
			if(mReceiveData.isEmpty())
				return;

			datas = mReceiveData.remove(0);
		}

		StringBuilder sb = new StringBuilder();
		for(byte b : datas.receiveHead){
			sb.append(String.format("%02X",b));
		}

		if(datas.receiveData != null) {
			for (byte b : datas.receiveData) {
				sb.append(String.format("%02X",b));
			}
		}

		LogUtil.d(TAG,"Receive: " + sb);
		//end
		boolean confirm = BitUtil.readBoolean(datas.receiveHead, 10);
		boolean end = BitUtil.readBoolean(datas.receiveHead, 11);
		
		//数据包总长度
		BitUtil.readInt16(datas.receiveHead, 16);
		
		//校验码
		int crc = BitUtil.readInt16(datas.receiveHead, 32);
		
		int sequenceId = BitUtil.readInt16(datas.receiveHead, 48);
		
		
		if(end == true)
		{
			LogUtil.d(TAG,"Receive: =========================");
			final WriteData data;
			
			synchronized (mThreadWait) {
				data = mRequestData.remove(sequenceId);
			}
			// A set confirm bit on an end frame makes this request resend, at the tail of the
			// queue. After more than 3 such resends it fails with 2, or is simply dropped if it
			// has no callback.
			if(confirm == true && data != null)
			{
				data.retry++;
				
				if(data.retry > mRetry)
				{
					if(data.callback != null)
					{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								data.callback.back(ERR_WRITE_FAIL);
							}
						});
					}
				}
				else
				{
					synchronized (mThreadWait) {
						data.sendTime = System.currentTimeMillis();
						mWriteData.add(data);
					}
				}
			}
			else if(data != null)
			{
				// An end frame without confirm completes the request with 0. An unknown sequence
				// id is ignored.
				if(data.callback != null)
				{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							data.callback.back(SUC);
						}
					});
				}
			}
			
			return;
		}
		else if(datas.receiveData == null){
			return;
		}

		LogUtil.d(TAG,"Receive: ****************************");

		//////////////////////////////////检查CRC
		int crcValue = 0 ;
		// CRC-16 with seed 0 over the body only, the same computation StructToByte uses for
		// outgoing frames. A mismatch queues a reply with the confirm bit set and command and key
		// -1, so nothing reaches the hook.
		crcValue = CrcUtil.tdCrc16(crcValue, datas.receiveData, datas.receiveData.length);
		if(crc != crcValue)
		{
			WriteRet(sequenceId,false,-1,-1,null);
			return;
		}

		
		//命令ID 8
		int curPos = 0;
		int command = BitUtil.readInt8(datas.receiveData, curPos);
		curPos += 8;
		
		//设备 4
		BitUtil.readInt4(datas.receiveData, curPos);
		curPos += 4;
		
		//保留 4
		curPos += 4;

		// Needs more than 16 bits of body. A 2-byte body gets no reply and is never delivered.
		if(curPos < datas.receiveData.length * 8)
		{
			//子id 8
			int key = BitUtil.readInt8(datas.receiveData, curPos);
			// Skips the 8 key bits and 7 reserved bits, so the 9-bit length is read at bit 31 and
			// parameters start at bit 40, the same layout ParamsToByte writes.
			curPos += 15;
			
			//数据长度 9
			BitUtil.readInt9(datas.receiveData, curPos);
			curPos += 9;
			
			final Map<String, Object> param = new HashMap<String, Object>();

			final Map<String, Boolean> con = new HashMap<String, Boolean>();
			con.put("isSuc", true);
			// ReadParams decodes fields into param and may set isSuc in con to false, which is
			// sent back in the reply.
			ReadParams(command,key,datas.receiveData,curPos,param,con);
			
			LogUtil.d(TAG,"Receive: command:" + command + "  key:" + key);

			LogUtil.d(TAG,"Receive: con:" + new JSONObject(param).toString());
			
			if(command == BindProto.COMMAND && (key == BindProto.KEYS.BIND_RET || key == BindProto.KEYS.LOGIN_RET)
					&& param.containsKey("ret") && (Integer)param.get("ret") == 0)
			{
				mIsLogined = true;
			}

			// The parsed data goes out with the reply. WriteBack gives it to the Receive hook only
			// after the reply is sent.
			WriteRet(sequenceId,  con.get("isSuc"), command, key, param);
		}

		// Recursion drains the rest of mReceiveData in this pass. Early returns leave it to the
		// next loop pass.
		Receive();
		
	}

	/**
	 * Drains replies in 20-byte chunks. A failed chunk is retried 10 ms later up to 3 times. If
	 * the link drops during a retry, the reply goes back to the front and the method returns. A
	 * fourth straight failure drops that reply and leaves the rest for the next pass.
	 */
	private void WriteBack() {
		
		while(true)
		{
			WriteBackData data;
			synchronized (mThreadWait) {
				if(mWriteBackData.isEmpty())
					return;
				
				data = mWriteBackData.remove(0);
			}

			if(data == null)
				return;

			if(data.data == null){
				continue;
			}

			String dataStr = "";
			for(byte b : data.data)
			{
				dataStr += String.format("%02X",b);
			}
			LogUtil.d(TAG,dataStr);

			int retryCount = 0;
			int sendCount = 0;

			while (data.data != null)
			{
				while (true){
					int sendLen = Math.min(data.data.length - sendCount,20);
					byte[] temp = new byte[sendLen];
					System.arraycopy(data.data,sendCount,temp,0,sendLen);
					int result = Write(temp);
					if (0 == result) {
						retryCount = 0;
						sendCount += sendLen;
						if(sendCount == data.data.length){
							break;
						}
					} else if (retryCount < 3) {
						if (mIsDeviceConnect == false) {
							synchronized (mThreadWait) {
								mWriteBackData.add(0, data);
							}
							return;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						retryCount++;
					} else {
						return;
					}
				}


				// Only a successful reply with a real command, a key and parsed parameters reaches
				// the hook. CRC rejections never do.
				if(data.suc && data.command != -1 && data.key != -1 && data.param != null){

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Receive(data.command,data.key,data.param);
						}
					});
				}
				break;
			}

		}
		
	}
	
	/**
	 * Sends nothing while a request awaits its reply. A subscribe job tries up to four times, with
	 * mNotifyWaitRunnable reissuing the call each second. After four failures, or once the link is
	 * no longer STATE_CONNECTED, it stops and disconnects if still connected.
	 */
	private void Write()
	{
		final WriteData data;

		synchronized (mThreadWait) {
			if(!mRequestData.isEmpty())
				return;
			
			if(mWriteReadData.isEmpty())
			{
				if(mWriteData.isEmpty())
					return;
				
				data = mWriteData.remove(0);
			}
			else
			{

				data = mWriteReadData.remove(0);
			}
		}
		
		if(data == null)
			return;
		
		if(data.isRead && data.character != null){

			int repeat = 0;

			while (true)
			{
				// Only the two notify characteristics use setCharacteristicNotification. Any other
				// characteristic goes through setDeviceInfoCharacteristicNotification.
				if(data.character == m9SixRead || data.character == mCharacteristicRead)
					mBlueToothInstance.setCharacteristicNotification(data.character,data.readEnable);
				else
					mBlueToothInstance.setDeviceInfoCharacteristicNotification(data.character);

				synchronized (mThreadWait) {
					mCurWrite = data;
				}

				mHandler.postDelayed(mNotifyWaitRunnable,1000);

				synchronized (mWriteWait)
				{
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

				if(0 == mWriteState)
				{
					break;
				}
				else if(repeat++ >= 3 || mBlueToothInstance.getConnectionState() != BluetoothProfile.STATE_CONNECTED)
				{
					if(mBlueToothInstance.getConnectionState() == BluetoothProfile.STATE_CONNECTED)
						DisconnectDevice();

					return;
				}

			}



			return;
		}

		String dataStr = "";
		
		// Before login, only non-reply writes of command 3 with keys 1, 3, 5, 8 or 10 go out. Any
		// other request, including flash writes whose struct is null, is put back at the front and
		// tried again on the next pass.
		if(!mIsLogined && !data.isBack)
		{
			if(data.struct == null
				|| !(data.struct.command == BindProto.COMMAND && (data.struct.key == BindProto.KEYS.BIND
						|| data.struct.key == BindProto.KEYS.LOGIN || data.struct.key == BindProto.KEYS.UNBIND
						|| data.struct.key == BindProto.KEYS.OUTBIND || data.struct.key == BindProto.KEYS.OUTBIND_CHECK)))
			{
				synchronized (mThreadWait) {
					mWriteData.add(0, data);
				}
				
				return;
			}
		}


		// Bytes are built once and kept, so resends reuse the same frame and the same sequence id.
		if(data.data == null)
		{
			StructToByte(data);
		}
		
		for(byte b : data.data)
		{
			dataStr += String.format("%02X",b);
		}

		if(data.struct != null)
			LogUtil.d(TAG,"StructToByte: " + data.struct.command + " key: " + data.struct.key + "\n" + dataStr);
		else
			LogUtil.d(TAG,dataStr);

				
		int retryCount = 0;
		int sendCount = 0;

		// Same chunk and retry rules as WriteBack. After a fourth straight failure the request is
		// dropped and its callback gets 2.
		while (data.data != null)
		{
			while (true)
			{
				int sendLen = Math.min(data.data.length - sendCount,20);
				byte[] temp = new byte[sendLen];
				System.arraycopy(data.data,sendCount,temp,0,sendLen);

				int result = 0;
				if(data.isFlash)
				{
					result = WriteFlash(temp);
				}
				else
				{
					result = Write(temp);
				}

				if(0 == result )
				{
					retryCount = 0;
					sendCount += sendLen;

					if (sendCount == data.data.length) {
						break;
					}
				}
				else if(retryCount < 3)
				{
					if(mIsDeviceConnect == false)
					{
						synchronized (mThreadWait) {
							mWriteData.add(0, data);
						}
						
						return;
					}
					
					try 
					{
						Thread.sleep(10);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					retryCount++;
				}
				else 
				{
					if(data.callback != null)
					{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								data.callback.back(ERR_WRITE_FAIL);
							}
						});
					}
					return;
				}
			}

			// Restarts the 15 s reply timer that CheckTimeout measures; the retry count that
			// CheckTimeout and Receive compare against 3 carries over resends.
			data.sendTime = System.currentTimeMillis();
			
			if(data.isFlash && data.callback != null)
			{
				final Callback callback = data.callback;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.back(SUC);
					}
				});
			}
			
			// Only normal requests wait for a reply. Putting one here stops Write until the end
			// frame arrives or CheckTimeout moves it back.
			if(!data.isBack && !data.isFlash)
			{
				synchronized (mThreadWait) {
					mRequestData.put(data.sequenceId, data);

					mThreadWait.notifyAll();
				}
			}
			
			return;
		}
		
		

	}
	
	/**
	 * Builds an 8-byte reply header with no body: 0xAB, then confirm set to !ret, so a failure
	 * asks the device to resend. The end flag is set, length and CRC are 0, and the frame's
	 * sequence id is in the last 16 bits.
	 */
	private void WriteRet(int sequenceId,boolean ret,int command,int key,Map<String, Object> param) 
	{
		
		
		byte[] head = new byte[8];
		
		int curPos = 0;
		
		curPos = BitUtil.writeInt8(head, curPos, 0xAB);

		//保留 2
		curPos += 2;

		curPos = BitUtil.writeBoolean(head, curPos, !ret);

		curPos = BitUtil.writeBoolean(head, curPos, true);
		//end
		
		curPos = BitUtil.writeInt4(head, curPos, 0);
		
		
		//数据包总长度
		curPos = BitUtil.writeInt16(head, curPos, 0);
		
		//校验码
		curPos = BitUtil.writeInt16(head, curPos, 0);
		
		curPos = BitUtil.writeInt16(head, curPos, sequenceId);
		
		WriteBackData data = new WriteBackData();
		data.suc = ret;
		data.data = head;
		data.isBack = true;
		data.sendTime = System.currentTimeMillis();
		data.retry = 0;

		data.command = command;
		data.key = key;
		data.param = param;
		synchronized(mThreadWait) {
			mWriteBackData.add(data);

			mThreadWait.notifyAll();
		}

	}
	
	/**
	 * Frame body: command in bits 0 to 7, then 8 skipped bits, then the key block from
	 * ParamsToByte. For example, 20 bits of parameters end at bit 60, giving an 8-byte body, a
	 * length byte of ceil(20/8) = 3 and a 16-byte frame sent as one chunk. Both header flags are
	 * false, so the device reads it as data.
	 */
	private void StructToByte(WriteData data)
	{
		
		if(data.data != null)
		{
			return;
		}
		
		byte[] head = new byte[8];
		byte[] datas = new byte[8 * 63];
		
		int curPos = 0;
		
		curPos = BitUtil.writeInt8(head, curPos, 0xAB);

		//保留 2
		curPos += 2;
		
		curPos = BitUtil.writeBoolean(head, curPos, false);
		
		curPos = BitUtil.writeBoolean(head, curPos, false);
		//end
		
		curPos = BitUtil.writeInt4(head, curPos, 0);
		
		int lenPos = curPos;
		//数据包总长度
		curPos = BitUtil.writeInt16(head, curPos, 0);

		int crcPos = curPos;
		//校验码
		curPos = BitUtil.writeInt16(head, curPos, 0);

		curPos = BitUtil.writeInt16(head, curPos, data.sequenceId);

		//命令ID 8
		curPos = 0;
		curPos = BitUtil.writeInt8(datas, curPos, data.struct.command);
		curPos += 4;
		
		//设备 4
		curPos += 4;
		
		curPos = ParamsToByte(data.struct,datas,curPos);

		//长度包含命令头
		int datalen = (int) Math.ceil(curPos / 8F);
		// The length covers the command bytes as well as the parameters, and the CRC is computed
		// over exactly those datalen bytes.
		BitUtil.writeInt16(head, lenPos, datalen);
		
		
		//////////////////////////////////校验CRC
		int crcValue = 0 ;
		crcValue = CrcUtil.tdCrc16(crcValue, datas, datalen);
		BitUtil.writeInt16(head, crcPos, crcValue);
		
		data.data = new byte[head.length + datalen];
		
		System.arraycopy(head, 0, data.data, 0, head.length);
		System.arraycopy(datas, 0, data.data, head.length, datalen);
		
		
	}
	
	/**
	 * Writes the key, 7 reserved bits and a 9-bit byte count, then the fields BaseProto.Protos
	 * lists for this command and key, starting at bit 40. It returns the bit position after the
	 * last field.
	 */
	private int ParamsToByte(BlueToothData struct,byte[] data,int curPos)
	{

		curPos = BitUtil.writeInt8(data, curPos, struct.key);


		curPos += 7;
		int lenPos = curPos;
		
		curPos += 9;


		int start = curPos;

		ArrayList protos = BaseProto.Protos.get(struct.command).get(struct.key);
		curPos = ParamMapToByte(struct.params, protos, data, curPos);
		
		int datalen = curPos - start;
		datalen = (int) Math.ceil(datalen / 8F);
		
		BitUtil.writeInt9(data, lenPos, datalen);
		
		return curPos;
	}


	/**
	 * A sent request with no reply after 15 s has its retry count raised. If that is still 3 or
	 * less it goes back to the front of the queue; otherwise it fails with 1. Unsent requests are
	 * failed the same way. For example, one queued while disconnected fails on about its fourth 15
	 * s expiry, near 60 s. Replies older than 8 s are dropped unsent.
	 */
	private void CheckTimeout()
	{
		
		synchronized (mThreadWait) {
			// Returns early only when these three queues are empty. mWriteReadData has no timeout.
			if(mRequestData.isEmpty() && mWriteData.isEmpty() && mWriteBackData.isEmpty())
				return;
			
			Iterator<Map.Entry<Integer, WriteData>> it = mRequestData.entrySet().iterator();
			long curTime = System.currentTimeMillis();
			
			while(it.hasNext()){
				Map.Entry<Integer, WriteData> entry = it.next();
				if(curTime - entry.getValue().sendTime > mTimeout)
				{
					entry.getValue().retry++;
					
					if(entry.getValue().retry > mRetry)
					{
						if(entry.getValue().callback != null)
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									entry.getValue().callback.back(ERR_TIMEOUT);
								}
							});
						}
					}
					else
					{
						entry.getValue().sendTime = System.currentTimeMillis();
						mWriteData.add(0, entry.getValue());
					}
					
					it.remove();
				}
			}
			
			
			Iterator<WriteData> writes = mWriteData.iterator();
			while (writes.hasNext())
			{
				final WriteData data = writes.next();
				
				if(curTime - data.sendTime > mTimeout)
				{
					data.retry++;
					
					if(data.retry > mRetry)
					{
						
						if(data.callback != null)
						{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									data.callback.back(ERR_TIMEOUT);
								}
							});
						}
						
						writes.remove();
					}
					else
					{
						data.sendTime = System.currentTimeMillis();
					}
				}
				
				
			}
			
			Iterator<WriteBackData> backs = mWriteBackData.iterator();
			while (backs.hasNext())
			{
				WriteBackData data = backs.next();
				if(curTime - data.sendTime >= mBackTimeout)
				{
					backs.remove();
				}
			}
			
			
		}
		
	}


	/**
	 * Reissues the current subscribe call each second while Write waits. repeat counts the
	 * firings for the current subscribe job, and once it passes 10 the link is dropped.
	 */
	private final Runnable mNotifyWaitRunnable = new Runnable() {

		public int repeat = 0;
		private WriteData mRepeatWrite;
		@Override
		public void run() {
			synchronized (mThreadWait)
			{
				if(mCurWrite == null)
					return;

				if(mCurWrite != mRepeatWrite)
				{
					mRepeatWrite = mCurWrite;
					repeat = 0;
				}

				if(mCurWrite.isRead && mCurWrite.character != null)
				{
					mBlueToothInstance.setCharacteristicNotification(mCurWrite.character,mCurWrite.readEnable);
				}
			}

			repeat++;

			if(repeat <= 10)
			{
				mHandler.postDelayed(mNotifyWaitRunnable,1000);
			}
			else
			{
				DisconnectDevice();
			}
		}
	};

	/**
	 * The subscribe job Write is waiting on. It is read by mNotifyWaitRunnable under mThreadWait
	 * and cleared once the wait ends.
	 */
	private WriteData mCurWrite;

	/**
	 * Watchdog armed by Write(byte[]). If OnWrite does not arrive within 10 s, the link is
	 * dropped.
	 */
	private final Runnable mWriteWaitRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (mThreadWait)
			{
				DisconnectDevice();
			}
		}
	};

	/**
	 * Runs every 2 s while scanning. It goes backwards so removals do not skip entries, drops
	 * devices unseen for 20 s, and probes bonded devices that are already connected.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			synchronized(mLeDevices)
			{
				for (int i = mLeDevices.size() - 1; i >= 0; --i) {
					final LeDeviceInfo dev = mLeDevices.get(i);
					if (System.currentTimeMillis() - dev.updateTime < 20000)
						continue;

					mLeDevices.remove(i);
				}

			}

			ScanConnectDevice();

			mHandler.postDelayed(this,2000);
		}
	};
}
