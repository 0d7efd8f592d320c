/*
 * Keeps the app-side state of the user's devices in step with the devices over Bluetooth and with
 * the backend over HTTP. Device types, device definitions, the user's bound devices and per-device
 * settings are cached in memory and persisted to SharedPreferences under keys built from the class
 * name, with built-in default lists for the static data. Protocol listeners registered in Init
 * react to hand ring replies and drive several flows: binding and login, a step-by-step read of
 * device info, the firmware update (sync, update request, rescan, version lookup, download,
 * flashing) and the chunked resource transfer that ends in a watch-face install confirmation.
 * Retries and timeouts run as runnables on a main-looper Handler. Every outcome is broadcast to
 * registered Listener objects through a snapshot copy of the listener map.
 */
package com.ixtetec.device.logic;

import android.app.NotificationManager;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothDevice;
import com.ixtetec.bluetooth.BlueToothFitnessRing;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.BlueToothUpdate;
import com.ixtetec.bluetooth.handring.BTBind;
import com.ixtetec.bluetooth.handring.BTControl;
import com.ixtetec.bluetooth.handring.BTDeviceInfo;
import com.ixtetec.bluetooth.handring.BTDeviceUpdate;
import com.ixtetec.bluetooth.handring.BTFlash;
import com.ixtetec.bluetooth.handring.BTRemind;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.bluetooth.handring.BTSport;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.bluetooth.proto.ControlProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.proto.DeviceUpdateProto;
import com.ixtetec.bluetooth.proto.FlashProto;
import com.ixtetec.bluetooth.proto.RemindProto;
import com.ixtetec.bluetooth.proto.SettingProto;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.device.R;
import com.ixtetec.device.api.BindDeviceListener;
import com.ixtetec.device.logic.data.AlarmData;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.DeviceTypeData;
import com.ixtetec.device.logic.data.DeviceUpdateData;
import com.ixtetec.device.logic.data.UserDeviceInfo;
import com.ixtetec.device.net.NetDevice;
import com.ixtetec.framework.base.BaseNet;
import com.ixtetec.framework.http.VolleyHttp;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.FileUtil;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.NotificationUtil;
import com.ixtetec.framework.utils.SharedPreUtil;
import com.ixtetec.framework.utils.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through LogicMgr.Get(LogicMine.class). Init must run before the update and flash flows
 * start, because the timeout runnables they post and every Bluetooth protocol listener are set up
 * only there.
 */
public class LogicMine extends LogicBase{

	private static final String TAG = LogicMine.class.getSimpleName();

	/**
	 * Every persisted key in this preferences file is the class name, then "$", then a field name,
	 * e.g. "$mUserId" or "$mDeviceSettingData".
	 */
	public static final String SP_NAME = LogicMine.class.getName();//SharedPreferences名

	//--region 监听器

	//监听器
	private final Map<String, Listener> mListeners = new HashMap<>();
	/**
	 * While non-null, the app is in its own bind flow: setUserId then neither wipes the cached
	 * devices and settings nor fetches bound devices from the server.
	 */
	private BindDeviceListener mBindListener = null;

	/**
	 * Every callback has an empty default body, so a subscriber overrides only the events it
	 * needs.
	 */
	public static abstract class Listener{

		public void OnBTLogin(int ret){}
		public void OnBTBind(int ret){}
		public void OnBTOutBind(int ret){}
		public void OnBTOutBindCheck(int ret) {}
		public void OnGetAlarm(ArrayList<AlarmData> alarms){}
		public void OnGetDeviceInfo(int type, String content){}
		public void OnUpdateDeviceInfo(){}
		public void OnUpdateBindDevice(){}
		public void OnGetPower(int power){}
		public void UpdateHandRingSetting(int type, String content) {}
		public void OnDeviceBindChange(int type, String content){}
		/**
		 * state is one of the UPDATE_STATE_* values. err_type and err_code are non-zero only when
		 * they come through updateFail: for example -1 when a scan finds no device, -4 for a bad
		 * download, or the codes returned by BlueToothUpdate.
		 */
		public void UpdateStateChange(int state,int err_type,int err_code,UserDeviceInfo deviceInfo){}
		public void UpdateProgressChange(int progress,UserDeviceInfo deviceInfo) {}
		public void OnDevCanUpdate(UserDeviceInfo deviceInfo){}
		public void OnPhoneState(String state) {}
		public void OnGetDeviceFlash(int type, String content, ArrayList<DeviceFlashData> flashes){}
		public void OnUpdateFlashBegin(String name,int resVersion,int resId){}
		public void OnUpdateFlashWriteData(String name,int resVersion,int resId,int progress){}
		public void OnUpdateFlashEnd(String name,int resVersion,int resId,int resType,int result){}
		public void OnInstallWatchRet(String name,int resVersion,int resId,int state){}
		public void onBindCallback(boolean bSucces){
		}
	}

	/**
	 * A repeated key or a repeated listener is only logged, never rejected. put replaces any entry
	 * under the same key, and the same listener registered under two keys receives every event
	 * twice.
	 */
	public void AddListener(Listener listener,String key){
		if(mListeners.containsKey(key) || mListeners.containsValue(listener))
			LogUtil.w(TAG, "Login Listener repeat:" + key);
		mListeners.put(key,listener);
	}

	//移除监听
	public void RemoveListener(Listener listener){
		// Compares by reference and removes every entry holding this instance, whatever its key.
		// iterator.remove is used because removing through the map while iterating its entry set
		// would throw.
		Iterator<Map.Entry<String, Listener>> iterator = mListeners.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, Listener> item = iterator.next();
			if(item.getValue() == listener)
				iterator.remove();
		}
	}

	//绑定监听器
	public void setBindListener(BindDeviceListener listener){
		this.mBindListener = listener;
	}

	//绑定监听器
	public BindDeviceListener getBindListener(){
		return this.mBindListener;
		}


	//---------------------------------------------------------------------------------------------------

	//--region 绑定

	//设备检查步骤
	private int mDeviceStep = 0; //当前步骤
	private int mDeviceStepRetry = 0; //重试次数

	/**
	 * Values passed to Listener.UpdateStateChange to report firmware update progress and outcome.
	 */
	public static final int UPDATE_STATE_SYNC = 1; //同步中
	public static final int UPDATE_STATE_SEARCH = 2; //搜索中
	public static final int UPDATE_STATE_DOWN = 3; //下载中
	public static final int UPDATE_STATE_START = 4; //开始更新
	public static final int UPDATE_STATE_FINISH = 5; //更新完成
	public static final int UPDATE_STATE_ERR = 6; //更新异常
	public static final int UPDATE_STATE_POWER_LOW = 7; //电量不足
	public static final int UPDATE_STATE_START_TIMEOUT = 8; //升级准备超时
	public static final int UPDATE_STATE_CANCEL = 9; //已取消

	//更新设备步骤
	public static final int UPDATE_STEP_NONE = 0; //空闲
	public static final int UPDATE_STEP_SYNC = 1; //同步中
	public static final int UPDATE_STEP_DFU = 2; //升级固件中
	public static final int UPDATE_STEP_START = 3; //开启更新中

	//同步间隔
	public static final int SYNC_INTERVAL = 200000;

	/**
	 * mSyncTimeout, OnDisconnect and updateDisconnect act only while this is SYNC or DFU. The
	 * deliberate disconnect in StartResetDev happens in START, so it is not treated as a failure.
	 */
	private int mUpdateDevStep = UPDATE_STEP_NONE; //更新步骤，为0时表示不处于更新状态

	/**
	 * Packet id sent with flash protocol messages. Each device message sets it to the device's id
	 * + 1, and SendResInfo post-increments it after use.
	 */
	private int mFlashId = 0;//资源ID

	//上一次连接时间/上次同步数据时间
	private long mLastSyncTime = 0;
	/**
	 * Set on the first successful login only; later logins leave it as is while it is non-zero.
	 */
	private long mLastDevConnectTime = 0;

	//是否登录
	private boolean mIsBTLogin = false;
	/**
	 * Gate for mBTUpdateListener.OnFindDevice. It opens 500 ms after StartResetDev starts the scan
	 * and closes when a candidate is found, the scan ends or the update fails, so results from an
	 * older scan are ignored.
	 */
	private boolean mIsWaitSearch = false; //是否等待搜索

	//是否正在更新绑定的手环版本
	private boolean mIsUpdateHandRing = false;

	//是否正在更新
	private boolean mIsUpdateDev = false;

	//手环更新同步超时
	private Runnable mSyncTimeout = null;
	private Runnable mUpdateFlashTimeout = null;
	private Runnable mInstallWatchTimeout = null;

	/**
	 * Bound to the main looper, so every retry, timeout and delayed start posted here runs on the
	 * UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()); //主线程句柄

	//所有手环资源，key为资源名
	private final Map<String,ArrayList<DeviceFlashData>> mDeviceFlash = new HashMap<>();

	/**
	 * Resource being transferred to the ring; null means no transfer is running.
	 * UpdateFlashStateChange is the single place that ends a transfer and clears it.
	 */
	private DeviceFlashData curFlash = null; //当前更新资源
	/**
	 * Watch face that finished transferring and now waits for the device's install result.
	 * InstallWatchRet clears it.
	 */
	private DeviceFlashData curInstallWatch = null; //表盘待安装确认

	private String mUserId = ""; //用户ID

	/**
	 * Target of the firmware update. StartUpdateDev only proceeds when it is a type 1 device;
	 * every end of the update flow sets it back to null.
	 */
	private UserDeviceInfo mCurUpdateDeviceInfo = null; //当前更新设备
	/**
	 * Selected device, persisted as JSON by setCurUserDeviceInfo and restored in OnLoadState. Most
	 * getters and Bluetooth handlers read it to decide which device they act on.
	 */
	private UserDeviceInfo mCurUserDeviceInfo = null; //当前用户设备

	//所有设备信息
	private final SparseArray<DeviceInfoData> mDeviceInfoData = new SparseArray<>();

	//所有设备设置信息  devBT
	private final Map<String, DeviceSettingData> mDeviceSettingData = new HashMap<>();

	//当前更新设备列表，key为tag
	private final Map<String, BlueToothBase.LeDeviceInfo> mCurUpdateDevList = new HashMap<>();

	//用户设备信息
	private final List<UserDeviceInfo> mUserDeviceInfoData = new ArrayList<>();

	/**
	 * 获取所有设备数据
	 */
	public final SparseArray<DeviceInfoData> GetAllDeviceInfoData(){
	// Returns the live cache, so a caller's changes alter what every other method sees.
	return this.mDeviceInfoData;
	}

	//获取一个设备
	public final DeviceInfoData GetDeviceInfoData(int deviceId){
	return this.mDeviceInfoData.get(deviceId);
	}

	/**
	 * 获取所有设备设置信息
	 */
	public final Map<String, DeviceSettingData> GetAllDeviceSettingData(){
		return this.mDeviceSettingData;
	}

	//获取一个设备设置
	public final DeviceSettingData GetDeviceSettingData(String devBT){
		return this.mDeviceSettingData.get(devBT);
	}

	//获取当前设备数据（找不到则返回null）
	public final DeviceSettingData GetCurDeviceSettingDataOrNull(){

		if(this.mCurUserDeviceInfo == null)
			return null;

		return this.mDeviceSettingData.get(this.mCurUserDeviceInfo.devBT);
	}

	//获取当前设备数据（一定会返回，找不到则创建一个默认的）
	@NotNull
	public DeviceSettingData GetCurDeviceSettingData() {

		// The default created here is not stored in mDeviceSettingData, so edits to it are lost
		// unless the caller saves them.
		DeviceSettingData data = GetCurDeviceSettingDataOrNull();
		if(data == null){
			data = new DeviceSettingData();
			data.reset();
		}

		return data;
	}

	public String getUserId() {
		return this.mUserId;
	}

	public void setUserId(String userId) {

		// Treating null as "" keeps the equals check below and the saved value non-null.
		if(userId == null)
			userId = "";

		//切换用户，清空之前用户数据
		if(mBindListener == null && !this.mUserId.equals(userId)) {
			this.mUserDeviceInfoData.clear();
			this.mDeviceSettingData.clear();

			SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName() + "$mUserDeviceInfoData");
			SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName() + "$mDeviceSettingData");
		}

		this.mUserId = userId;
		SharedPreUtil.save(ContextUtil.get(), SP_NAME, getClass().getName()+"$mUserId",this.mUserId);

		//如果当前不是APP绑定流程，则获取当前绑定手表信息
		if(mBindListener == null)
			sendGetUserDevice();
	}

	//设备类型
	private final SparseArray<DeviceTypeData> mDeviceTypeData = new SparseArray<>();

	//获取所有设备类型数据
	public final SparseArray<DeviceTypeData> GetAllDeviceTypeData(){
		return this.mDeviceTypeData;
	}

	//获取一设备类型
	public final DeviceTypeData GetDeviceTypeData(int typeId){
		return this.mDeviceTypeData.get(typeId);
	}

	//获取当前更新设备
	public UserDeviceInfo GetCurUpdateDeviceInfo(){
		return this.mCurUpdateDeviceInfo;
	}

	//设置当前更新设备
	public void SetCurUpdateDeviceInfo(UserDeviceInfo info){
		this.mCurUpdateDeviceInfo = info;
	}

	/**
	 * 获取所有用户设备
	 */
	public final List<UserDeviceInfo> GetUserDeviceInfoData(){
		return this.mUserDeviceInfoData;
	}

	//获取当前选择绑定设备信息
	public UserDeviceInfo getCurUserDeviceInfo(){
		return this.mCurUserDeviceInfo;
	}

	//切换当前设备
	public void setCurUserDeviceInfo(UserDeviceInfo info){

		//没有变化
		if(this.mCurUserDeviceInfo == info || (this.mCurUserDeviceInfo!=null&&info!=null &&
				this.mCurUserDeviceInfo.devId == info.devId && this.mCurUserDeviceInfo.devBT.equals(info.devBT)))
			return;

		//保存设备信息
		this.mCurUserDeviceInfo = info;
		// Clearing the selection deletes the saved key. A new selection cancels every pending
		// "update firmware" flag for the three device kinds and is saved as JSON.
		if(mCurUserDeviceInfo == null)
			SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName()+"$mCurUserDeviceInfo");
		else{
			SetIsUpdateHandRing(false); //不再更新手环
			LogicMgr.Get(LogicRunSpirit.class).SetIsUpdateRunSpirit(false); //不再更新跑步机
			LogicMgr.Get(LogicFitnessRing.class).SetIsUpdateFitnessRing(false); //不再更新健身环

			//保存用户选择的设备信息
			SharedPreUtil.save(ContextUtil.get(), SP_NAME, getClass().getName()+"$mCurUserDeviceInfo",this.mCurUserDeviceInfo.ToJsonString());
		}

		// Resets run sprite and state data, then drops the connections of all three device kinds
		// whatever the new type is, so the next connection starts from the new selection.
		LogicMgr.Get(LogicRunSpirit.class).resetData();
		LogicMgr.Get(LogicState.class).resetData();

		BlueToothHandring.GetInstance().DisconnectDevice();//断开手环连接
		BlueToothRunSprite.GetInstance().DisconnectDevice();//断开跑步机连接
		BlueToothFitnessRing.GetInstance().DisconnectDevice();//断开健身环连接

		if(mCurUserDeviceInfo == null)
			return;

		//更新数据
		DeviceInfoData deviceInfoData = getCurDeviceInfo();
		if(deviceInfoData == null)
			return;
		if(deviceInfoData.typeId == 1)
			BlueToothHandring.GetInstance().setDeviceInfo(deviceInfoData.deviceData);
		else if(deviceInfoData.typeId == 2)
			BlueToothRunSprite.GetInstance().setDeviceInfo(deviceInfoData.deviceData);
		else if(deviceInfoData.typeId == 3)
			BlueToothFitnessRing.GetInstance().setDeviceInfo(deviceInfoData.deviceData);
	}

	//获取手环信息
	public UserDeviceInfo getHandRingUserInfo(){
		// devType 1 is the hand ring, 2 the run sprite and 3 the fitness ring, the same codes used
		// in every type check in this class.
		if(this.mCurUserDeviceInfo == null || this.mCurUserDeviceInfo.devType != 1)
			return null;
		return this.mCurUserDeviceInfo;
	}

	/**
	 * True only when the selected device is a hand ring that is not flagged unBind. The login,
	 * info-reading and bind checks depend on this.
	 */
	public boolean IsBindHandring(){
		UserDeviceInfo userDeviceInfo = getHandRingUserInfo();
		return userDeviceInfo != null && !userDeviceInfo.unBind;
	}

	//获取健身环信息
	public UserDeviceInfo getFitnessRingUserInfo(){
		if(this.mCurUserDeviceInfo == null || this.mCurUserDeviceInfo.devType != 3)
			return null;
		return this.mCurUserDeviceInfo;
	}

	//获取跑步机信息
	public UserDeviceInfo getRunSpiritUserInfo(){
		if(this.mCurUserDeviceInfo == null || this.mCurUserDeviceInfo.devType != 2)
			return null;
		return this.mCurUserDeviceInfo;
	}

	//获取当前设备定义
	public DeviceInfoData getCurDeviceInfo(){
		if(this.mCurUserDeviceInfo == null)
			return null;
		return this.mDeviceInfoData.get(this.mCurUserDeviceInfo.devId);
	}

	//是否登录
	public boolean GetIsBTLogin(){
		return this.mIsBTLogin;
	}

	//获取当前是否更新状态
	public boolean GetIsUpdateDev(){
		return this.mIsUpdateDev;
	}

	//获取更新设备步骤
	public int GetUpdateDevStep(){
		return this.mUpdateDevStep;
	}

	//获取当前更新资源
	public DeviceFlashData getCurFlash(){
		return this.curFlash;
	}

	//获取当前待确认安装表盘
	public DeviceFlashData getCurInstallWatch() { 
		return this.curInstallWatch;
	}

	/**
	 * 设置是否在更新设备
	 */
	public void SetIsUpdateDev(boolean isUpdate){
		this.mIsUpdateDev = isUpdate;
	}

	/*
	 * 设置更新设备步骤
	 * @param step 步骤  可选值:UPDATE_STEP_NONE=0(空闲状态)、UPDATE_STEP_SYNC=1(同步中)、UPDATE_STEP_DFU=2(升级中)
	 */
	public void SetUpdateDevStep(int step){
		this.mUpdateDevStep = step;
	}

	//是否更新手环
	public void SetIsUpdateHandRing(boolean isUpadte){
		this.mIsUpdateHandRing = isUpadte;
	}

	/**
	 * 设置设备检查步骤
	 * @param step 步骤
	 */
	public void SetDeviceStep(int step){
		mDeviceStep = step;
	}

	//设置当前手环更新资源
	public void setCurFlash(DeviceFlashData flashData) {
		this.curFlash = flashData;
	}

	//设置当前表盘待安装确认
	public void setCurInstallWatch(DeviceFlashData installWatch) {
		this.curInstallWatch = installWatch;
	}

	//获取所有资源更新列表
	public Map<String, ArrayList<DeviceFlashData>> getDeviceFlash() { 
		return this.mDeviceFlash;
	}

	//获取一个设备资源更新列表
	public ArrayList<DeviceFlashData> getDeviceFlash(String devBT) {
		return this.mDeviceFlash.get(devBT);
	}

	//获取一个资源
	public DeviceFlashData getDeviceFlash(String devBT,int resVersion,int resId){
		// Linear search of the list stored under devBT; returns the first entry whose resVersion
		// and resId both match, or null.
		ArrayList<DeviceFlashData> flashes = getDeviceFlash(devBT);
		if(flashes != null){
			for(DeviceFlashData flash:flashes){
				if(flash.resVersion == resVersion && flash.resId == resId)
					return flash;
			}
		}
		return null;
	}

	//获取最大心跳
	public int GetMaxHeartRate(){
		// Integer division by 10000 keeps the digits above the last four; for an eight-digit
		// year-month-day value that is the year. An age of 30 gives 220 - 30 = 190.
		long birth = GetCurDeviceSettingData().birthday/10000;

		int year = Integer.parseInt(DateUtil.timeToDate("yyyy", DateUtil.getCurServerDate()));
		return 220-(year - (int)birth);
	}

	/**
	 * 同步运动数据
	 */
	public void SyncHandRingData(){

		// mLastSyncTime is set before the request goes out, so a send that fails still blocks
		// further requests until SYNC_INTERVAL has passed.
		if(DateUtil.getCurServerDate() - mLastSyncTime < SYNC_INTERVAL)//距离上次同步间隔不足
			return;

		mLastSyncTime = DateUtil.getCurServerDate();
		BTSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
			@Override
			public void back(int ret) {
				if(ret == 0)//同步请求已发出
					LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(true);
			}
		});
	}
	//--end--

	/**
	 * 设置登录是否成功
	 */
	public void setDevLogin(boolean bLogin){
		// A login records the first connection time once. A logout cancels the find-phone
		// notification (id 10000, the id OnFindPhoneOn posts) and clears both sport-sync flags.
		LogUtil.d(TAG, "setDevLogin:"+bLogin);
		this.mIsBTLogin = bLogin;
		if(mIsBTLogin) {
			if (mLastDevConnectTime == 0)
				mLastDevConnectTime = DateUtil.getCurServerDate();
		}else{
			NotificationManager manger = (NotificationManager) ContextUtil.get().getSystemService(Context.NOTIFICATION_SERVICE);
			manger.cancel(10000);
			LogicMgr.Get(LogicState.class).SetIsSyncSportData(false);
			LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(false);
		}
	}

	//--region 数据变动
	public boolean setUserDeviceAlias(int devType,int devId,String devBT,String alias){
		for(UserDeviceInfo info:this.mUserDeviceInfoData){
			if(info.devId == devId && info.devType == devType && info.devBT.equals(devBT)){
				info.alias = alias;
				sendUpdateBindDevice(info);
				return true;
			}
		}

		return false;
	}

	//添加当前手机绑定用户设备
	public void addUserDeviceInfo(UserDeviceInfo info){

		// The server update is sent even when the device is already listed; only the local list is
		// protected from duplicates.
		sendUpdateBindDevice(info);

		for(UserDeviceInfo item:this.mUserDeviceInfoData){
			if(item.devId == info.devId && item.devType == info.devType && item.devBT.equals(info.devBT))
				return;
		}

		this.mUserDeviceInfoData.add(info);
	}
	
	//删除当前手机绑定设备
	public boolean removeUserDeviceInfo(UserDeviceInfo info,boolean unBindRemote){

		if(info == null)
			return false;

		UserDeviceInfo removeInfo = null;
		for(UserDeviceInfo item:this.mUserDeviceInfoData){
			if(item.devId == info.devId && item.devType == info.devType && item.devBT.equals(info.devBT)) {
				removeInfo = item;
				break;
			}
		}

		if(removeInfo == null)
			return false;

		this.mUserDeviceInfoData.remove(removeInfo);

		if(unBindRemote)
			sendUnBindDevice(removeInfo);

		return true;
	}

	//删除当前绑定设备
	public boolean removeCurUserDeviceInfo(){
		return removeUserDeviceInfo(this.mCurUserDeviceInfo,true);
	}
	//--endregion

    @Override
    public void Init() {

		// Runs inside the 30 s timeout posted by StartUpdateDev. It fails the update only if it is
		// still in SYNC or DFU, because OnDeviceUpdateRet may already have moved it on.
		mSyncTimeout = new  Runnable() {
			@Override
			public void run() {
				if(mUpdateDevStep == UPDATE_STEP_SYNC || mUpdateDevStep == UPDATE_STEP_DFU){//同步超时，则放弃更新
					updateFail(UPDATE_STATE_START_TIMEOUT,0,0);
				}
			}
		};

		mUpdateFlashTimeout = new Runnable() {
			@Override
			public void run() {
				UpdateFlashStateChange(-2);
			}
		};

		mInstallWatchTimeout = new Runnable() {
			@Override
			public void run() {
				InstallWatchRet(0);
			}
		};

		// Both scanners report to this class: mBluetoothListener follows the normal hand ring
		// connection and mBTUpdateListener follows scans made during a firmware update.
		BlueToothHandring.GetInstance().AddListener(mBluetoothListener,getClass().getName());//添加手环监听
		BlueToothUpdate.GetInstance().AddListener(mBTUpdateListener,getClass().getName()); //添加升级扫描监听

		// Each protocol reply key is routed to one handler field below; these handlers are where
		// every device-initiated step of the flows continues.
		BTBind.GetInstance().SetListener(BindProto.KEYS.BIND_RET, OnBind);
		BTBind.GetInstance().SetListener(BindProto.KEYS.LOGIN_RET, OnLogin);
		BTBind.GetInstance().SetListener(BindProto.KEYS.OUTBIND_RET, OnOutBind);
		BTBind.GetInstance().SetListener(BindProto.KEYS.OUTBIND_CHECK_RET, OnOutBindCheck);
		BTSetting.GetInstance().SetListener(SettingProto.KEYS.GET_ALARM_RET, OnGetAlarm);
		BTSetting.GetInstance().SetListener(SettingProto.KEYS.SET_TIME_REQUEST, OnSetTimeRequest);
		BTRemind.GetInstance().SetListener(RemindProto.KEYS.IDLE_CALL, OnIdleCall);
		BTRemind.GetInstance().SetListener(RemindProto.KEYS.IGNORE_CALL, OnIgnoreCall);
		BTControl.GetInstance().SetListener(ControlProto.KEYS.HANDRING_FIND_PHONE_ON, OnFindPhoneOn);
		BTControl.GetInstance().SetListener(ControlProto.KEYS.HANDRING_FIND_PHONE_OFF, OnFindPhoneOff);
		BTDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_DEVICE_INFO_RET, OnGetDeviceInfo);
		BTDeviceInfo.GetInstance().SetListener(DeviceInfoProto.KEYS.GET_POWER_RET, OnGetPower);
		BTDeviceUpdate.GetInstance().SetListener(DeviceUpdateProto.KEYS.UPDATE_RET, OnDeviceUpdateRet);
		BTRemind.GetInstance().SetListener(RemindProto.KEYS.GET_LATTICE, OnGetLattice);

		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_GET_RES, OnGetRes);
		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_GET_RES_INFO, OnGetResInfo);
		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_GET_RES_STATE, OnGetResState);
		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_RETURN_INSTALL_STATE, OnReturnInstallState);
		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_RETURN_SIZE, OnReturnSize);
		BTFlash.GetInstance().SetListener(FlashProto.KEYS.DEV_RETURN_INSTALLED, OnReturnInstalled);
		BTSetting.GetInstance().SetListener(SettingProto.KEYS.GET_ALL_MOD_RET, OnGetAllModRet);

		LoadStaticData();

		// Removes the saved user id, device list and settings. OnLoadState reads these same keys,
		// so it restores them only if it runs before this or after they are saved again. The saved
		// current device and the static lists stay.
		SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName()+"$mUserId");
		SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName()+"$mUserDeviceInfoData");
		SharedPreUtil.clean(ContextUtil.get(), SP_NAME, getClass().getName()+"$mDeviceSettingData");
	}

	@Override
	public void OnSaveState() {

	}

	@SuppressWarnings("all")
	@Override
	public void OnLoadState() {

		// Replaces the static lists first, then restores the user id only when the saved one is
		// valid.
		LoadStaticData();

		//加载保存的用户ID
		String userId = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mUserId");
		if(StringUtil.isValid(userId))
			this.mUserId = userId;

		//用户设备列表
		String url = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mUserDeviceInfoData");
		// An empty string is treated as nothing saved. The list is cleared only after the text
		// parses as an array, so malformed JSON keeps the current list.
		if(!"".equals(url)){
			try {
				JSONArray array = new JSONArray(url);

				int size = array.length();
				this.mUserDeviceInfoData.clear();
				for(int i=0;i<size;i++){
					JSONObject obj = array.optJSONObject(i);
					if(obj != null){
						UserDeviceInfo p = new UserDeviceInfo(obj);

						this.mUserDeviceInfoData.add(p);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//设备设置列表
		String deviceSettingUrl = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mDeviceSettingData");
		if(!"".equals(deviceSettingUrl)){
			try {
				JSONObject saved = new JSONObject(deviceSettingUrl);//按devBT保存
				// Settings are saved as an object keyed by devBT; its values are turned into an
				// array. names() returns null for an empty object, hence the empty-array fallback.
				JSONArray array = saved.names() == null ? new JSONArray() : saved.toJSONArray(saved.names());

				int size = array.length();
				this.mDeviceSettingData.clear();
				for(int i=0;i<size;i++){
					JSONObject obj = array.optJSONObject(i);
					if(obj != null){
						DeviceSettingData p = new DeviceSettingData(obj);
						this.mDeviceSettingData.put(p.devBT, p);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//加载保存的当前设备信息
		String deviceUrl = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mCurUserDeviceInfo");
		if(!"".equals(deviceUrl)){
			try {
				JSONObject obj = new JSONObject(deviceUrl);

                // Assigned directly rather than through setCurUserDeviceInfo, so restoring does
                // not disconnect devices or configure the Bluetooth singletons.
                this.mCurUserDeviceInfo = new UserDeviceInfo(obj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void LoadStaticData() {

		//加载保存设备类型数据
		String url = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mDeviceTypeData");
		// Built-in type list, used until OnGetDeviceInfoList saves one; it defines the type ids 1,
		// 2 and 3 that the typeId checks depend on.
		if("".equals(url)){//默认值
			url = "[\n" +
					"    {\n" +
					"        \"id\": \"1\",\n" +
					"        \"name\": \"手环\",\n" +
					"        \"desc\": \"手环设备\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"created_at\": \"13/8/2018 11:20:59\",\n" +
					"        \"updated_at\": \"13/8/2018 11:21:02\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"2\",\n" +
					"        \"name\": \"智能跑鞋\",\n" +
					"        \"desc\": \"跑鞋设备\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"created_at\": \"14/8/2018 09:58:01\",\n" +
					"        \"updated_at\": \"14/8/2018 09:58:03\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"3\",\n" +
					"        \"name\": \"智能健身环\",\n" +
					"        \"desc\": \"健身环设备\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"created_at\": \"14/8/2018 09:58:01\",\n" +
					"        \"updated_at\": \"14/8/2018 09:58:03\"\n" +
					"    }\n" +
					"]";
		}
		try {
			JSONArray array = new JSONArray(url);

			int size = array.length();
			this.mDeviceTypeData.clear();
			for(int i=0;i<size;i++){
				JSONObject obj = array.optJSONObject(i);
				if(obj != null){
					DeviceTypeData p = new DeviceTypeData(obj);
					this.mDeviceTypeData.put(p.id, p);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		//加载保存设备定义数据
		String devicesUrl = SharedPreUtil.get(ContextUtil.get(), SP_NAME, getClass().getName()+"$mDeviceInfoData");
		// Built-in definition list, used until OnGetDeviceInfoList saves one. Each entry's typeId
		// ties it to one of the three types, and "models" is itself a JSON string naming the
		// functions the definition offers.
		if("".equals(devicesUrl)){//默认值
			devicesUrl = "[\n" +
					"    {\n" +
					"        \"id\": \"1\",\n" +
					"        \"name\": \"农行k宝\",\n" +
					"        \"desc\": \"农行手环\",\n" +
					"        \"iconUrl\": \"\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/device_bind_handring1.png\",\n" +
					"        \"typeId\": \"1\",\n" +
					"        \"useNum\": \"4\",\n" +
					"        \"uuid\": \"FF00\",\n" +
					"        \"seachTagId\": \"5\",\n" +
					"        \"seachTag\": \"02\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"6\",\n" +
					"        \"verify\": \"0\",\n" +
					"        \"connectBG\": \"0\",\n" +
					"        \"created_at\": \"13/8/2018 11:23:02\",\n" +
					"        \"updated_at\": \"25/11/2020 10:32:34\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"2\",\n" +
					"        \"name\": \"欧瑞斯ORAYS运动手环\",\n" +
					"        \"desc\": \"运动手环\",\n" +
					"        \"iconUrl\": \"https://static.example/device/icon/handring_case1.png\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/device_bind_handring2.png\",\n" +
					"        \"typeId\": \"1\",\n" +
					"        \"useNum\": \"0\",\n" +
					"        \"uuid\": \"EDA5\",\n" +
					"        \"seachTagId\": \"1\",\n" +
					"        \"seachTag\": \"CDAB\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"-1\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"connectBG\": \"1\",\n" +
					"        \"created_at\": \"13/8/2018 11:24:08\",\n" +
					"        \"updated_at\": \"25/11/2020 10:13:14\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"3\",\n" +
					"        \"name\": \"欧瑞斯ORAYS运动手表星火系列\",\n" +
					"        \"desc\": \"运动手表\",\n" +
					"        \"iconUrl\": \"https://static.example/device/icon/device_icon_watch.png\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/device_bind_watch.png\",\n" +
					"        \"typeId\": \"1\",\n" +
					"        \"useNum\": \"0\",\n" +
					"        \"uuid\": \"EDA6\",\n" +
					"        \"seachTagId\": \"1\",\n" +
					"        \"seachTag\": \"CDAC\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"-1\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"connectBG\": \"1\",\n" +
					"        \"created_at\": \"13/8/2018 11:24:08\",\n" +
					"        \"updated_at\": \"25/11/2020 10:13:29\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"2\\\":\\\"心率\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"4\\\":\\\"距离\\\",\\\"5\\\":\\\"秒表\\\",\\\"6\\\":\\\"户外运动\\\",\\\"7\\\":\\\"运动\\\",\\\"8\\\":\\\"找手机\\\",\\\"9\\\":\\\"血压\\\",\\\"10\\\":\\\"恢复出厂设置\\\",\\\"11\\\":\\\"体温\\\"}\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"4\",\n" +
					"        \"name\": \"欧瑞斯ORAYS运动小秘\",\n" +
					"        \"desc\": \"运动小秘\",\n" +
					"        \"iconUrl\": \"https://static.example/device/icon/device_icon_run_spirit.png\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/device_bind_run_spirit.png\",\n" +
					"        \"typeId\": \"2\",\n" +
					"        \"useNum\": \"0\",\n" +
					"        \"uuid\": \"EDA7\",\n" +
					"        \"seachTagId\": \"1\",\n" +
					"        \"seachTag\": \"CDAD\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"-1\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"connectBG\": \"1\",\n" +
					"        \"created_at\": \"13/8/2018 11:24:08\",\n" +
					"        \"updated_at\": \"23/10/2020 14:56:36\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"5\",\n" +
					"        \"name\": \"健康环\",\n" +
					"        \"desc\": \"健康环\",\n" +
					"        \"iconUrl\": \"https://static.example/device/icon/icon_fitnessring.png\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/bg_fitnessring.png\",\n" +
					"        \"typeId\": \"3\",\n" +
					"        \"useNum\": \"0\",\n" +
					"        \"uuid\": \"EDA8\",\n" +
					"        \"seachTagId\": \"1\",\n" +
					"        \"seachTag\": \"CDAE\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"-1\",\n" +
					"        \"verify\": \"1\",\n" +
					"        \"connectBG\": \"1\",\n" +
					"        \"created_at\": \"14/12/2020 11:37:18\",\n" +
					"        \"updated_at\": \"28/1/2022 12:01:47\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"5\\\":\\\"秒表\\\"}\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    },\n" +
					"    {\n" +
					"        \"id\": \"6\",\n" +
					"        \"name\": \"健康环儿童版\",\n" +
					"        \"desc\": \"健康环\",\n" +
					"        \"iconUrl\": \"https://static.example/device/icon/icon_fitnessring_c.png\",\n" +
					"        \"imgUrl\": \"https://static.example/device/bindBg/bg_fitnessring_c.png\",\n" +
					"        \"typeId\": \"3\",\n" +
					"        \"useNum\": \"0\",\n" +
					"        \"uuid\": \"EDA9\",\n" +
					"        \"seachTagId\": \"1\",\n" +
					"        \"seachTag\": \"CDAF\",\n" +
					"        \"macTagId\": \"2\",\n" +
					"        \"mac2TagId\": \"-1\",\n" +
					"        \"verify\": \"0\",\n" +
					"        \"connectBG\": \"1\",\n" +
					"        \"created_at\": \"14/12/2020 11:37:18\",\n" +
					"        \"updated_at\": \"4/1/2022 10:11:35\",\n" +
					"        \"sportSettingBgUrl\": \"\",\n" +
					"        \"models\": \"{\\\"0\\\":\\\"主界面\\\",\\\"1\\\":\\\"步数记录\\\",\\\"3\\\":\\\"消耗卡路里记录\\\",\\\"5\\\":\\\"秒表\\\"}\",\n" +
					"        \"suitable\": \"0\"\n" +
					"    }\n" +
					"]";
		}
		try {
			JSONArray array = new JSONArray(devicesUrl);

			int size = array.length();
			this.mDeviceInfoData.clear();
			for(int i=0;i<size;i++){
				JSONObject obj = array.optJSONObject(i);
				if(obj != null){
					DeviceInfoData p = new DeviceInfoData(obj);
					this.mDeviceInfoData.put(p.id, p);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * 循环发送请求，从手环中依次获取第1~7项设备信息
	 * 每一项最多重试3次，超过则跳到下一项
	 */
	public void GetDeviceInfoFromDevice(){

		if(!IsBindHandring())
			return;

		// Steps outside 1..7 end the loop, so setting mDeviceStep to 0 or past 7 stops it.
		if(mDeviceStep >= 1 && mDeviceStep <= 7){

			// Captured so a delayed retry can tell whether a reply has already moved the loop to
			// another item.
			final int tmpStep = mDeviceStep;

			BTDeviceInfo.GetInstance().SendGetDeviceInfo(mDeviceStep, new BlueToothBase.Callback() {
				@Override
				public void back(int ret) {

					if(ret == 0){//发送成功
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								if(tmpStep == mDeviceStep){//还在当前步骤，则继续下一步

									if(mDeviceStepRetry++>2){//已超过3次请求
										mDeviceStep++;
										mDeviceStepRetry = 0;
									}
									GetDeviceInfoFromDevice();
								}
							}
						}, 5000);
					}else{//发送失败
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(tmpStep == mDeviceStep){
									if(mDeviceStepRetry++>2){//已超过3次请求
										mDeviceStep++;
										mDeviceStepRetry = 0;
									}
									GetDeviceInfoFromDevice();
								}
							}
						}, 1000);
					}
				}
			});
		}
	}

	/**
	 *手环智能提醒相关设置初始化
	 */

	public void initHandRingSetting(DeviceSettingData data) {

		// Each setting is sent with a null callback, so send failures are not reported. The mod
		// request that follows is answered in OnGetAllModRet, which reorders the mods with these
		// settings.
		BTSetting.GetInstance().SendSetAlarm(DeviceSettingData.getBtAlarmData(data.alarm),null);//设置手环闹钟
		BTSetting.GetInstance().SendSetHandWear(data.handWear, null);//设置佩戴方式
		BTSetting.GetInstance().SendSetScreenOn(data.screenOn,null); //设置翻腕亮屏
		BTSetting.GetInstance().SendSetTurnOn(data.turnOn,null); //设置抬手亮屏
		BTSetting.GetInstance().SendSetHeartOn(data.heartOn,null); //设置开启心率
		BTSetting.GetInstance().SendSetPreLoss(data.preloss,null); //设置防丢开关
		BTSetting.GetInstance().SendSetStepTarget(data.stepNum,null); //设置步数目标
		BTSetting.GetInstance().SendSetWalkRemind(data.walkRemind.ToBtData(), null);//设置久坐提醒
		BTSetting.GetInstance().SendSetSportOutdoorTarget(data.sportSettingData.toSportOutdoorTarget(), null);//户外跑步目标设置
		BTSetting.GetInstance().SendSetSportFreeTarget(data.sportSettingData.toSportFreeTarget(),null);//自由跑步设置
		BTSetting.GetInstance().SendSetSportOutdoorRemind(data.sportSettingData.toSportOutdoorRemind(),null);//户外跑步目标语音提醒
		BTSetting.GetInstance().SendSetSportFreeRemind(data.sportSettingData.toSportFreeRemind(), null); //自由跑步设置语音提醒

		//读取当前手环的Mod
		BTSetting.GetInstance().SendGetMod(null);

		//设置计步用户信息
		BTSetting.GetInstance().SendSetUserProfile(data.userSex == 1,data.birthday,data.height,data.weight, null);
		}


	/**
	 * Finishes a bind once the device kind matching the definition's typeId has a connection. Its
	 * Bluetooth address is read from the scan record, stored as devBT and the device added to the
	 * list. The server settings are then fetched, and on success pushed to the device by devType.
	 */
	public void OnBindDevice(){

		if(this.mCurUserDeviceInfo == null)
			return;

		DeviceInfoData deviceInfo = getCurDeviceInfo();

		BlueToothDevice btDevice = null;
		if(deviceInfo.typeId == 1)
			btDevice = BlueToothHandring.GetInstance();
		else if(deviceInfo.typeId == 2)
			btDevice = BlueToothRunSprite.GetInstance();
		else if(deviceInfo.typeId == 3)
			btDevice = BlueToothFitnessRing.GetInstance();

		//有连接对象才通知
		final BlueToothBase.LeDeviceInfo btDeviceInfo = btDevice.GetConnectDevice();
		// Without a connected device nothing is registered and no settings are requested.
		if(btDeviceInfo != null) {
			final String address = btDevice.getMac(btDeviceInfo.scanRecord, deviceInfo.deviceData);
			this.mCurUserDeviceInfo.unBind = false;
			this.mCurUserDeviceInfo.devBT = address;

			//添加当前用户设备
			addUserDeviceInfo(this.mCurUserDeviceInfo);

			//获取设备设置
			sendGetDeviceSettings(this.mCurUserDeviceInfo, new BaseNet.NetCallBack() {
				@Override
				public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> extra) {

					//设置服务返回的数据
					OnGetDeviceSettings.back(body, extra);

					DeviceSettingData settingData = null;

					if(mCurUserDeviceInfo == null)
						return;

					//获取当前设备设置
					settingData = mDeviceSettingData.get(address);
					// A default entry is created under the address even when the request failed,
					// so GetDeviceSettingData finds it later; it is not sent to the device unless
					// body.code is 0.
					if(settingData == null){
						settingData = new DeviceSettingData();
						settingData.reset();
						mDeviceSettingData.put(address,settingData);
					}
					//判断设备同步成功
					if(body.code != 0)
						return;

					//根据不同的数据设置
					if(mCurUserDeviceInfo.devType == 1)
						initHandRingSetting(settingData);
					else if(mCurUserDeviceInfo.devType == 3)
						LogicMgr.Get(LogicFitnessRing.class).initDeviceSetting(settingData);
					else if (mCurUserDeviceInfo.devType == 2)
						LogicMgr.Get(LogicRunSpirit.class).initDeviceSetting(settingData);
				}
			});

		}
	}

	/**
	 * 解绑手环
	 */
	public void UnBindHandRing(){

		// Removes the current device from the list and sends the server unbind; the selection
		// itself stays set.
		if(this.mCurUserDeviceInfo == null)
			return;

		removeUserDeviceInfo(this.mCurUserDeviceInfo,true);
	}

	/**
	 * 设备登录
	 */
	public void LoginDevice() {

		// A connection without a bound hand ring is dropped straight away, and an existing login
		// is not repeated.
		if(!IsBindHandring()){
			BlueToothHandring.GetInstance().DisconnectDevice();
			return;
		}

		if(mIsBTLogin)
			return;

		// The login token is the MD5 of the user id. Only a failed send is reported here (as -1);
		// the device's real answer arrives in OnLogin.
		BTBind.GetInstance().SendLogin(StringUtil.MD5(this.mUserId), new BlueToothBase.Callback() {
			@Override
			public void back(int ret) {
				if(ret != 0) {//登录请求发送失败
					Map<String, Listener> tmp = new HashMap<>(mListeners);
					for(Listener listener:tmp.values()){
						listener.OnBTLogin(-1);
					}
				}
			}
		});
	}

	/**
	 * 开启更新流程
	 * @param bSync true:开启更新并处于同步状态 false:开启更新并处于更新状态
	 */
	public void StartUpdateDev(boolean bSync){
		// Two-phase start. Called with true it moves from NONE to SYNC and, unless a sport sync is
		// already running, requests sport data with a 30 s timeout. Called with false it moves to
		// DFU, re-arms the 30 s timeout and sends the update request, which OnDeviceUpdateRet
		// answers.
		if(this.mCurUpdateDeviceInfo == null || this.mCurUpdateDeviceInfo.devType != 1)//当前无更新设备，或不是手环
			return;

		this.mIsUpdateDev = true;

		if(bSync){//同步
			// Only NONE moves to SYNC, so repeated sync calls during an update do nothing.
			if(mUpdateDevStep == UPDATE_STEP_NONE){
				mUpdateDevStep = UPDATE_STEP_SYNC;

				if(!LogicMgr.Get(LogicState.class).IsSyncSportData()) {

					BTSport.GetInstance().SendGetData(new BlueToothBase.Callback() {
						@Override
						public void back(int ret) {
							if(ret != 0)
								updateFail(UPDATE_STATE_START_TIMEOUT, 0, 0);
							else
								LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(true);
						}
					});
					// Armed only when this call started the sync; if one was already running, no
					// timeout guards this phase.
					mHandler.postDelayed(mSyncTimeout, 30000);//30秒后同步如果还没完成，则放弃
				}

				//通知界面正在同步中
				Map<String,Listener> tmp = new HashMap<>(mListeners);
				for(Listener listener:tmp.values())
					listener.UpdateStateChange(UPDATE_STATE_SYNC,0,0,this.mCurUpdateDeviceInfo);
			}
		}else{//开启升级
			mHandler.removeCallbacks(mSyncTimeout);
			mUpdateDevStep = UPDATE_STEP_DFU;

			mHandler.postDelayed(mSyncTimeout, 30000);//30秒后开启更新如果还没完成，则放弃

			BTDeviceUpdate.GetInstance().SendUpdate(new BlueToothBase.Callback() {
				@Override
				public void back(int ret) {
					// A failed send resets the update state directly; the scan gate and candidate
					// list are not touched.
					if(ret != 0){//发送失败，直接返回错误

						Map<String,Listener> tmp = new HashMap<>(mListeners);
						for(Listener listener:tmp.values())
							listener.UpdateStateChange(UPDATE_STATE_START_TIMEOUT,0,0,mCurUpdateDeviceInfo);

						mHandler.removeCallbacks(mSyncTimeout);
						mCurUpdateDeviceInfo = null;
						mUpdateDevStep = UPDATE_STEP_NONE;
						mIsUpdateDev = false;
					}
				}
			});
		}
	}

	/**
	 * 更新设备时要搜设备
	 */
	public void StartResetDev(){
		// Runs after the ring accepts the update. The step becomes START before the disconnect, so
		// mBluetoothListener.OnDisconnect does not treat that disconnect as a failure.
		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values()){
			listener.UpdateStateChange(UPDATE_STATE_SEARCH,0,0,this.mCurUpdateDeviceInfo);
		}

		this.mCurUpdateDevList.clear();

		mUpdateDevStep = UPDATE_STEP_START;//准备更新

		BlueToothHandring.GetInstance().DisconnectDevice();
		// The gate stays closed for the 500 ms between StopScan and StartScan, so results from the
		// old scan are ignored.
		mIsWaitSearch = false;
		BlueToothUpdate.GetInstance().StopScan();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BlueToothUpdate.GetInstance().StartScan();
				mIsWaitSearch = true;
			}
		},500);

	}

	/**
	 * 取消设备更新
	 */
	public void StopUpdateDev(){
		// Does nothing when no update is running; otherwise it reports UPDATE_STATE_CANCEL and
		// resets like any failure.
		if(mUpdateDevStep == UPDATE_STEP_NONE)
			return;

		updateFail(UPDATE_STATE_CANCEL, 0,0);
	}

	/**
	 * 更新过程中断开连接
	 */
	public void updateDisconnect(){
		if(this.mCurUpdateDeviceInfo == null)
			return;

		// A disconnect during START is expected after the ring accepts the update, so only SYNC
		// and DFU count as failures.
		if(mUpdateDevStep == UPDATE_STEP_SYNC || mUpdateDevStep == UPDATE_STEP_DFU)
			updateFail(UPDATE_STATE_START_TIMEOUT,0,0);
	}

	/**
	 * 更新失败
	 */
	public void updateFail(int state, int err_type,int err_code){
		// Listeners are notified before the reset so they still receive the device being updated;
		// afterwards every update field, the scan gate and the sync timeout are cleared.
		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values()){
			listener.UpdateStateChange(state,err_type,err_code,this.mCurUpdateDeviceInfo);
		}

		this.mIsWaitSearch = false;
		this.mIsUpdateDev = false;
		this.mCurUpdateDeviceInfo = null;
		this.mUpdateDevStep = UPDATE_STEP_NONE;
		mHandler.removeCallbacks(mSyncTimeout);
		this.mCurUpdateDevList.clear();
	}


	/**
	 * 更新状态变化
	 */
	public void updateStateChange(int state){
		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values()){
			listener.UpdateStateChange(state,0,0,this.mCurUpdateDeviceInfo);
		}
	}

	public void onBindCallback(boolean bSucces) {
		//通知绑定结果
		Map<String, Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener : tmp.values()) {
			listener.onBindCallback(bSucces);
		}

	}


	//--region 手环监听
	/**
	 * 手环监听
	 */
	private final BlueToothBase.Listener mBluetoothListener = new BlueToothBase.Listener() {
		@Override
		public void OnConnectComplete(int ret) {//连接成功
			// A new connection always starts logged out; login follows through LoginDevice and
			// OnLogin.
			setDevLogin(false);
			LogicMgr.Get(LogicState.class).SetIsSyncSportData(false);
			LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(false);
		}

		@Override
 		public void OnFindDevice(BlueToothBase.LeDeviceInfo leDeviceInfo) {}

		@Override
		public void OnDisconnect() {//断开连接

			// Losing the link ends a pending watch install (state 0) and an active resource
			// transfer (result -1). An update in SYNC or DFU is reported as
			// UPDATE_STATE_START_TIMEOUT and reset here without updateFail.
			setDevLogin(false);
			InstallWatchRet(0);
			UpdateFlashStateChange(-1);
			LogicMgr.Get(LogicState.class).SetIsSyncSportData(false);
			LogicMgr.Get(LogicState.class).SetIsUserSyncSportData(false);

			if(mCurUpdateDeviceInfo != null && (mUpdateDevStep == UPDATE_STEP_SYNC || mUpdateDevStep == UPDATE_STEP_DFU)){

				Map<String,Listener> tmp = new HashMap<>(mListeners);
				for(Listener listener:tmp.values()){
					listener.UpdateStateChange(UPDATE_STATE_START_TIMEOUT,0,0,mCurUpdateDeviceInfo);
				}

				mUpdateDevStep = UPDATE_STEP_NONE;
				mCurUpdateDeviceInfo = null;

				mIsUpdateDev = false;
			}
		}

		@Override
		public void OnBluetoothEnable(boolean bOpen) {
			// When Bluetooth comes back on with a bound hand ring it logs in again. When it goes
			// off, every flow in progress ends; a firmware update in any phase fails with
			// UPDATE_STATE_ERR.
			if(bOpen && IsBindHandring()){//重新连接手环
				LoginDevice();
			}else if(!bOpen){
				setDevLogin(false);
				InstallWatchRet(0);
				UpdateFlashStateChange(-1);
				if(mUpdateDevStep != UPDATE_STEP_NONE){//更新设备取消
					updateFail(UPDATE_STATE_ERR, 0, 0);
				}
			}
		}
	};

	/**
	 * 升级搜索手环
	 */
	private final BlueToothBase.Listener mBTUpdateListener = new BlueToothBase.Listener() {
		@Override
		public void OnFindDevice(BlueToothBase.LeDeviceInfo leDeviceInfo) { //发现设备

			// Ignores all results while the gate is closed, which includes the time after a
			// candidate was found.
			if(!mIsWaitSearch)
				return;

			// A null device marks the end of the scan; reaching it with no candidate fails the
			// update with err_type -1.
			if(leDeviceInfo == null){ //扫描完毕

				if(mCurUpdateDevList.size() == 0){
					updateFail(UPDATE_STATE_ERR,-1,0);
				}
				mCurUpdateDeviceInfo = null;
				mUpdateDevStep = UPDATE_STEP_NONE;
				mIsWaitSearch = false;
				mIsUpdateDev = false;
			}else{
				//检测是否符合条件
				String mySwId = BlueToothUpdate.GetInstance().getTag(leDeviceInfo.scanRecord.getSpeData(), 6);
				String myDevId = BlueToothUpdate.GetInstance().getTag(leDeviceInfo.scanRecord.getSpeData(), 2);

				if(!StringUtil.isValid(mySwId) || !StringUtil.isValid(myDevId))
					return;

				// With a target device, the software id must match, and the device id bytes must
				// equal devBT (only the part before any "-") except the first byte, which must be
				// one greater. A stored A0B1C2 therefore matches an advertised A1B1C2.
				if(mCurUpdateDeviceInfo != null){ //有指定手环
					if (!mCurUpdateDeviceInfo.swId.equals(mySwId))
						return;

					short[] curBytes = BitUtil.hexStringToBytes(myDevId);

					String mac = mCurUpdateDeviceInfo.devBT;
					if(mac.contains("-"))
						mac = mac.substring(0,mac.indexOf("-"));
					short[] cmpBytes = BitUtil.hexStringToBytes(mac);

					if(curBytes.length < 1 || curBytes.length != cmpBytes.length)
						return;

					if(curBytes[0] != cmpBytes[0] + 1)
						return;

					for(int i=1;i<curBytes.length;i++){
						if(curBytes[i] != cmpBytes[i])
							return;
					}
				}else{
					//根据信号强度初步筛选
					if(leDeviceInfo.rssi < -50)
						return;
				}

				//判断是否已经在列表里
				if(mCurUpdateDevList.containsKey(mySwId))
					return;

				//将设备放入列表

				mCurUpdateDevList.put(mySwId,leDeviceInfo);

				//发现符合条件手环，进行更新请求
				mIsWaitSearch = false;
				BlueToothUpdate.GetInstance().StopScan(); //停止扫描

				//检查版本
				sendGetDeviceVersion(mySwId);

				//返回下载状态
				Map<String,Listener> tmp = new HashMap<>(mListeners);
				for(Listener listener:tmp.values())
					listener.UpdateStateChange(UPDATE_STATE_DOWN,0,0,mCurUpdateDeviceInfo);
			}
		}

		@Override
		public void OnDisconnect() {//断开连接
			updateDisconnect();
		}
	};
	//--end--

	//--region 设备监听

	//绑定返回
	private final BTBase.Listener OnBind = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			// A missing "ret" counts as failure (-1). Listeners get the result in every case,
			// after the success steps below.
			int ret = map.get("ret") == null?-1:(Integer)map.get("ret");
			if(ret == 0){//绑定成功

				//标记已处理手环版本检查
				SetIsUpdateHandRing(true);

				OnBindDevice();

				BTSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(),null);

				// Starts the device-info read from item 1 with a fresh retry count.
				mDeviceStep = 1;
				mDeviceStepRetry = 0;
				GetDeviceInfoFromDevice();

				setDevLogin(true);
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()){
				listener.OnBTBind(ret);
			}
		}
	};

	//登录返回
	private final BTBase.Listener OnLogin = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			int ret = map.get("ret") == null?-1:(Integer)map.get("ret");

			// On success the sport data sync starts (subject to the SYNC_INTERVAL throttle) and
			// the info read resumes at item 4, the firmware version, since items 1 to 3 were read
			// at bind time.
			if(ret == 0){
				setDevLogin(true);

				SyncHandRingData();

				mDeviceStep = 4;
				GetDeviceInfoFromDevice();

				BTSetting.GetInstance().SendGetMod(null);
			}
			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()){
				listener.OnBTLogin(ret);
			}

			// Listeners hear of the failure first; then the connection is dropped.
			if(ret != 0){//登录失败，应该断开连接
				BlueToothHandring.GetInstance().DisconnectDevice();
			}
		}
	};

	//解绑返回
	private final BTBase.Listener OnOutBind = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			int ret = map.get("ret") == null?-1:(Integer)map.get("ret");
			if(ret == 0){//解绑成功，退出登录状态
				setDevLogin(false);
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()){
				listener.OnBTOutBind(ret);
			}
		}
	};

	//解绑校验返回
	private final BTBase.Listener OnOutBindCheck = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			int ret = map.get("ret") == null?-1:(Integer)map.get("ret");
			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()){
				listener.OnBTOutBindCheck(ret);
			}
		}
	};

	//收到闹钟数据
	private final BTBase.Listener OnGetAlarm = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// A missing alarm list is passed on as an empty list, never null.
			ArrayList<AlarmData>  alarms = map.get("alarms") == null?new ArrayList<AlarmData>():(ArrayList<AlarmData>)map.get("alarms");
			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()){
				listener.OnGetAlarm(alarms);
			}
		}
	};

	//设备请求设置时间
	private final BTBase.Listener OnSetTimeRequest = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// Answers the device's request with the current server time.
			BTSetting.GetInstance().SendSetTime(DateUtil.getCurServerDate(),null);
		}
	};

	//电话空闲
	private final BTBase.Listener OnIdleCall = new BTBase.Listener() {
		// Registered so these reply keys have a handler; they take no action.
		@Override
		public void OnListen(Map<String, Object> map) {}
	};

	//忽略来电
	private final BTBase.Listener OnIgnoreCall = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {}
	};

	//设备要求打开找手机功能
	private final BTBase.Listener OnFindPhoneOn = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			// Uses the same notification id that OnFindPhoneOff and setDevLogin(false) cancel.
			NotificationManager manger = (NotificationManager) ContextUtil.get().getSystemService(Context.NOTIFICATION_SERVICE);
			manger.notify(10000, NotificationUtil.buildNotificationRingtone(ContextUtil.get(), R.string.ixtetec_notification_find_phone));

		}
	};

	//设备要求关闭找手机功能
	private final BTBase.Listener OnFindPhoneOff = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			NotificationManager manger = (NotificationManager) ContextUtil.get().getSystemService(Context.NOTIFICATION_SERVICE);
			manger.cancel(10000);
		}
	};

	//获取设备信息反馈
	private final BTBase.Listener OnGetDeviceInfo = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// Ignores replies unless the selected device is a bound hand ring. Empty content
			// changes nothing, so the pending retry for that item still runs.
			final UserDeviceInfo userDeviceInfo = getHandRingUserInfo();
			if (userDeviceInfo == null || userDeviceInfo.unBind)
				return;

			int id = (Integer) map.get("id");
			byte[] contentBytes = (byte[]) map.get("content");
			if (contentBytes != null && contentBytes.length > 0) {
				// new String(byte[]) decodes with the platform default charset.
				String codeStr = new String(contentBytes);
				LogUtil.d(TAG, "OnListen: " + id + "\tcodeStr:" + codeStr);
				// Each item is stored on the selected device and mDeviceStep moves to the next
				// one, which cancels the retries of the item just answered.
				if (id == 1) {//设备名称
					userDeviceInfo.devName = codeStr;
					mDeviceStep = 2;
					GetDeviceInfoFromDevice();
				} else if (id == 2) {//厂商名称
					userDeviceInfo.mfName = codeStr;
					mDeviceStep = 3;
					GetDeviceInfoFromDevice();
				} else if (id == 3) {//设备编号
					userDeviceInfo.devNo = codeStr;
					mDeviceStep = 4;
					GetDeviceInfoFromDevice();
				} else if (id == 4) {//固件版本
					userDeviceInfo.swRev = codeStr;

					// "".equals also fails on null, so a null swId ends the read here too.
					if("".equals(userDeviceInfo.swId)){//软件ID为空，继续获取剩余信息
						mDeviceStep = 5;
						GetDeviceInfoFromDevice();
					}else{//软件ID不为空，结束提取
						mDeviceStep = 0;
						BTDeviceInfo.GetInstance().SendGetPower(null);
					}
				} else if (id == 5) {//模块版本
					userDeviceInfo.moduleNum = codeStr;
					mDeviceStep = 6;
					GetDeviceInfoFromDevice();
				} else if (id == 6) {//序列号
					userDeviceInfo.sn = codeStr;
					mDeviceStep = 7;
					GetDeviceInfoFromDevice();
				} else if (id == 7) { //软件ID
					userDeviceInfo.swId = codeStr;
					mDeviceStep = 0;
					//提取结束，获取电量
					BTDeviceInfo.GetInstance().SendGetPower(null);
				}
				// Each answered item resets the retry count and is pushed to the server as the
				// selected device.
				mDeviceStepRetry = 0;

				//保存用户设备数据(弱提示)
				sendUpdateBindDevice(null);

			}
		}
	};

	//获取设备电量反馈
	private final BTBase.Listener OnGetPower = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			// Stores the level on the selected device and notifies listeners. If the version check
			// is still due, it runs 2 s later against the server using swId; it also asks the ring
			// for its installed resources, answered in OnReturnInstalled.
			final UserDeviceInfo userDeviceInfo = getHandRingUserInfo();
			if (userDeviceInfo == null || userDeviceInfo.unBind)
				return;

			int nPower = (Integer) map.get("power");
			userDeviceInfo.power = nPower;

			//检查固件更新（弱提示）
			if(!mIsUpdateHandRing){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIsUpdateHandRing = true;
						sendGetDeviceVersion(userDeviceInfo.swId);
					}
				}, 2000);
			}

			//获取已安装资源

			BTFlash.GetInstance().SendGetInstalledRes(null);

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.OnGetPower(userDeviceInfo.power);
		}
	};

	//手环更新反馈
	private final BTBase.Listener OnDeviceUpdateRet = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			// Replies outside the DFU phase are ignored, e.g. after a timeout has already failed
			// the update.
			if(mUpdateDevStep != UPDATE_STEP_DFU)//未处于升级中
				return;

			int type = (Integer)map.get("code");
			int err = (Integer)map.get("err");

			mHandler.removeCallbacks(mSyncTimeout);
			// Code 0 means the ring accepted the update and the rescan starts. Code 1 is reported
			// as low power; any other code as UPDATE_STATE_START_TIMEOUT.
			if(type == 0){//开启升级成功
				StartResetDev();
			}else{//开启升级失败
				if(type == 1)//电量不够
					updateFail(UPDATE_STATE_POWER_LOW,0,0);
				else
					updateFail(UPDATE_STATE_START_TIMEOUT,0,0);
			}

		}
	};

	//获取显示数据
	private final BTBase.Listener OnGetLattice = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			 // Missing fields default to 0 or null. Only the first len bytes are decoded as UTF-8,
			 // and the count is in code points, so three Chinese characters (nine bytes) give
			 // wordNum 3.
			 int len = map.containsKey("Length")?(Integer)map.get("Length"):0;
			 int type = map.containsKey("Type")?(Integer)map.get("Type"):0;
			 byte[] codeBytes = map.containsKey("Content")?(byte[])map.get("Content"):null;
			 if(codeBytes != null && codeBytes.length >= 1){
				String code = new String(codeBytes,0,len, Charset.forName ("UTF-8"));
				int wordNum = code.codePointCount(0,code.length());
				BTRemind.GetInstance().SendReturnLattice(wordNum,type,code,null);
			}
		}
	};

	//接收表盘开始发送 
	private final BTBase.Listener OnGetRes = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// Requests for any resource other than curFlash are ignored. mFlashId follows the
			// device's packet id.
			int id = (Integer) map.get("id");
			int resId = (Integer) map.get("resId");
			if(curFlash == null || curFlash.resId != resId)
				return;

			mFlashId = id + 1;

			// Without a download URL the transfer ends, with DEV_GET_RES as the result code.
			if(!StringUtil.isValid(curFlash.url)){  //没有资源发送未找到资源
				UpdateFlashStateChange(FlashProto.KEYS.DEV_GET_RES);
				return;
			}

			// Both paths restart writing from index 0. A download is accepted only if its length
			// equals curFlash.size.
			if(curFlash.data == null){//本地无缓存，需要下载
				VolleyHttp.loadFile(curFlash.url, new VolleyHttp.FileCallBack() {
					@Override
					public void progress(float p) {
					}

					@Override
					public void back(String filePath) {
						if(curFlash == null)
							return;
						byte[] bytes = FileUtil.readFile(filePath);
						if(bytes != null && bytes.length == curFlash.size){//文件有效
							curFlash.data = bytes;
							curFlash.writeIdx = 0;
							SendFlashData();
						}else
							UpdateFlashStateChange(FlashProto.KEYS.DEV_GET_RES);
					}
				});
			}else{//本地有缓存，直接发送
				curFlash.writeIdx = 0;
				SendFlashData();
			}

		}
	};

	//收到设备同意发送资源
	private final BTBase.Listener OnGetResInfo = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {

			// Device id in hex is the lookup key, the same name OnGetDeviceFlash files resources
			// under.
			int devId = (Integer) map.get("devId");
			int resVersion = (Integer) map.get("resVersion");
			int resId = (Integer) map.get("resId");
			String devBT = BitUtil.intToHexString(devId);

			//从本地列表查找资源
			DeviceFlashData tmp = getDeviceFlash(devBT,resVersion,resId);
			if(tmp != null){
				curFlash = tmp;
				SendResInfo();
			}else{
				//未找到，从服务器读取
				curFlash = new DeviceFlashData();
				curFlash.name = devBT;
				curFlash.resVersion = resVersion;
				curFlash.resId = resId;
				sendGetDeviceFlash(devBT,resVersion,resId,null);
			}

			//同步超时
			mHandler.removeCallbacks(mUpdateFlashTimeout);
			mHandler.postDelayed(mUpdateFlashTimeout,30000);

			Map<String,Listener> tmpLins = new HashMap<>(mListeners);
			for(Listener listener:tmpLins.values())
				listener.OnUpdateFlashBegin(curFlash.name,curFlash.resVersion,curFlash.resId);
		}
	};

	//资源更新状态
	private final BTBase.Listener OnGetResState = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// Any state report from the device ends the current transfer, with
			// APP_RETURN_RES_STATE as the result code.
			int id = (Integer) map.get("id");
			int resId = (Integer) map.get("resId");
			UpdateFlashStateChange(FlashProto.KEYS.APP_RETURN_RES_STATE);
		}
	};

	//表盘安装确认反馈
	private final BTBase.Listener OnReturnInstallState = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			int devId = (Integer) map.get("devId");
			int resVersion = (Integer) map.get("resVersion");
			int resId = (Integer) map.get("resId");
			int state = (Integer) map.get("state");

			// Only state 2 records the face on the selected hand ring and pushes it to the server;
			// every state is then passed to InstallWatchRet, which ends the pending install.
			UserDeviceInfo info = getHandRingUserInfo();
			if (state == 2 && info != null) {
				//更新安装表盘信息
				info.resVersion = resVersion;
				info.resId = resId;

				//弱提示更新表盘信息
				sendUpdateBindDevice(null);
			}

			//返回安装结果
			InstallWatchRet(state);
		}
	};

	//已安装表盘ID列表
	private final BTBase.Listener OnReturnInstalled = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			int state = (Integer) map.get("installed");
			int devId = (Integer) map.get("devId");
			int resVersion = (Integer) map.get("resVersion");
			int resId = (Integer) map.get("resId");

			// Only state 2 entries update the installed face of the selected hand ring; other
			// reports are dropped.
			if (state != 2)
				return;

			UserDeviceInfo info = getHandRingUserInfo();
			if (info == null)
				return;
			info.resVersion = resVersion;
			info.resId = resId;

			//弱提示更新表盘信息
			sendUpdateBindDevice(null);
		}
	};

	//收到获取Mod列表
	private final BTBase.Listener OnGetAllModRet = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// The reply maps mod numbers (as strings) to Boolean flags. Keys must parse as
			// integers and values must be Boolean for the casts below.
			UserDeviceInfo userInfo = getHandRingUserInfo();
			if(userInfo == null)
				return;

			//返回设备所有功能
			final Map<String,Object> deviceModels = map;

			//获取设备信息，获取对应功能
			DeviceInfoData info = GetDeviceInfoData(userInfo.devId);

			//获取设备设置
			final DeviceSettingData settingData = mDeviceSettingData.get(userInfo.devBT);

			if(info == null || info.models == null || settingData == null)
				return;

			//取交集
			info.deviceModels = deviceModels;

			// Supported mods are those the device reports as true that the definition's models
			// also name.
			final ArrayList<Integer> modeList = new ArrayList<>();
			Iterator<String> iterator = info.deviceModels.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();

				if (!info.models.containsKey(key))
					continue;

				if (((boolean) info.deviceModels.get(key)) == true)
					modeList.add(Integer.parseInt(key));
			}

			// Keeps the user's saved order but drops unsupported and repeated entries: supported
			// {0, 1, 3} and saved [3, 2, 3, 0] give [3, 0].
			final ArrayList<Integer> curModeList = new ArrayList<>();
			for (int i = 0; i < settingData.handrangMods.size(); i++) {
				int index = settingData.handrangMods.get(i);
				//只保留交集中且未重复的Mod
				if (modeList.contains(index) && curModeList.indexOf(index) == -1) {
					curModeList.add(index);
				}
			}

			//显示正确的mod列表
			BTSetting.GetInstance().SendSetSortMod(curModeList, new BlueToothBase.Callback() {
				@Override
				public void back(int ret) {
					if (ret == 0) {
						//与设备同步后再发给服务
						Map<String, Object> map = new HashMap<>();
						map.put("handrangMods", curModeList);
						// The cleaned order reaches the server only after the ring accepts it.
						LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(map);
					}
				}
			});

			// Listeners are told right away, before the sort result arrives.
			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.OnUpdateDeviceInfo();
		}
	};

	//接收资源数据长度应答
	private final BTBase.Listener OnReturnSize = new BTBase.Listener() {
		@Override
		public void OnListen(Map<String, Object> map) {
			// size is the byte count the device has received. It must equal writeIdx, which only
			// moves after a successful write, or the transfer ends with DEV_RETURN_SIZE.
			int id = (Integer) map.get("id");
			int size = (Integer) map.get("size");

			if(curFlash == null)
				return;

			//只向当前资源数据包更新数据
			mFlashId = id + 1;

			//检查是否成功
			if(size != curFlash.writeIdx){
				UpdateFlashStateChange(FlashProto.KEYS.DEV_RETURN_SIZE);
				return;
			}

			//检查下一个包还是结束
			if(curFlash.writeIdx == curFlash.data.length){//写入成功
				mFlashId = id+1;
				BTFlash.GetInstance().SendRetState(mFlashId, 1, new BlueToothBase.Callback() {
					@Override
					public void back(int ret) {
						if(ret == 0)
							UpdateFlashStateChange(0);
						else
							UpdateFlashStateChange(FlashProto.KEYS.APP_RETURN_RES_STATE);
					}
				});
			}else{//写入成功，继续下一包
				SendFlashData();
			}
		}
	};
	//--end--

	//发送资源信息
	public void SendResInfo(){

		// Tells the device the resource id, size and CRC with a 512-byte packet size; a failed
		// send ends the transfer with APP_RETURN_RES_INFO.
		if(curFlash == null)
			return;

		BlueToothBase.Callback callback = new BlueToothBase.Callback() {
			@Override
			public void back(int ret) {
				//发送失败则结束更新
				if(ret!=0)
					UpdateFlashStateChange(FlashProto.KEYS.APP_RETURN_RES_INFO);
			}
		};

		mHandler.removeCallbacks(mUpdateFlashTimeout);
		mHandler.postDelayed(mUpdateFlashTimeout,30000);

		// A crc of 0 means not yet computed. With no bytes and no CRC, the file is downloaded, its
		// length checked against size and a CRC16 computed over all of it before the info is sent.
		if(curFlash.data == null && curFlash.crc == 0){//还没有下载资源

			VolleyHttp.loadFile(curFlash.url, new VolleyHttp.FileCallBack() {
				@Override
				public void progress(float p) {}

				@Override
				public void back(String filePath) {
					if(curFlash == null)
						return;

					byte[] bytes = FileUtil.readFile(filePath);
					if(bytes != null && bytes.length == curFlash.size){//文件有效
						curFlash.data = bytes;

						curFlash.crc = CrcUtil.tdCrc16(0,curFlash.data,curFlash.data.length);

						BTFlash.GetInstance().SendResInfo(mFlashId++, curFlash.resId, curFlash.size, curFlash.crc,
								512, callback);

					}else
						UpdateFlashStateChange(FlashProto.KEYS.DEV_GET_RES_INFO);
				}
			});
		}else{

			//还没计算校验和
			if(curFlash.crc == 0)
				curFlash.crc = CrcUtil.tdCrc16(0,curFlash.data,curFlash.data.length);

			BTFlash.GetInstance().SendResInfo(mFlashId++, curFlash.resId, curFlash.size, curFlash.crc,
					512 , callback);
		}
	}

	//发送数据包
	public void SendFlashData(){

		// Progress is reported before each packet: after 1024 of 1300 bytes it is 1024 * 100 /
		// 1300 = 78.
		if(curFlash == null || curFlash.data == null || curFlash.data.length < 1)
			return;

		//通知进度
		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values())
			listener.OnUpdateFlashWriteData(curFlash.name,curFlash.resVersion,curFlash.resId,curFlash.writeIdx * 100 / curFlash.data.length);

		//检查是否已经发送完成
		if(curFlash.data.length == curFlash.writeIdx)
			return;

		//每包最多512字节
		final int finalLen = Math.min(curFlash.data.length - curFlash.writeIdx , 512);

		byte[] writeBytes = new byte[finalLen];

		System.arraycopy(curFlash.data,curFlash.writeIdx,writeBytes,0,finalLen);

		BlueToothHandring.GetInstance().RequestWriteFlash(writeBytes, new BlueToothBase.Callback() {
			@Override
			public void back(int ret) {
				if(curFlash == null)
					return;

				// writeIdx advances only after a successful write, and the 30 s timeout is
				// restarted for every packet.
				if(ret == 0){//发送成功
					curFlash.writeIdx += finalLen;
					mHandler.removeCallbacks(mUpdateFlashTimeout);
					mHandler.postDelayed(mUpdateFlashTimeout,30000);
				}
				else
					UpdateFlashStateChange(FlashProto.KEYS.DEV_GET_RES);
			}
		});
	}

	//更新资源完成
	public void UpdateFlashStateChange(int result){

		// Single exit for every transfer. A second call, for example a timeout after a disconnect,
		// finds curFlash null and does nothing.
		if(curFlash == null)
			return;

		// Any non-zero result also sends state 2 to the device under the current packet id.
		if(result != 0)
			BTFlash.GetInstance().SendRetState(mFlashId, 2, null);//通知设备为错误状态

		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values())
			listener.OnUpdateFlashEnd(curFlash.name, curFlash.resVersion, curFlash.resId, curFlash.resType, result);

		// A successful transfer with resType 1 becomes the pending watch install, which the device
		// confirms or the 30 s install timeout ends with state 0.
		if(result == 0 && curFlash.resType == 1){//表盘更新成功
			curInstallWatch = curFlash;
			//30秒安装确认超时
			mHandler.postDelayed(mInstallWatchTimeout,30000);
		}
		curFlash = null;
		mHandler.removeCallbacks(mUpdateFlashTimeout);
	}

	//表盘安装请求返回
	public void InstallWatchRet(int state){
		// Reports the pending install once, then clears it and its timeout, so later calls find
		// nothing to report.
		if(curInstallWatch == null)
			return;
		Map<String,Listener> tmp = new HashMap<>(mListeners);
		for(Listener listener:tmp.values())
			listener.OnInstallWatchRet(curInstallWatch.name,curInstallWatch.resVersion,curInstallWatch.resId,state);

		curInstallWatch = null;
		mHandler.removeCallbacks(mInstallWatchTimeout);
	}

	//endregion

	//---------------------------------------------------------------------------------------------------

	/**
	 * 获取设备类型及设备定义列表
	 */
	public void sendGetDeviceInfo(){
		// The reply is handled in OnGetDeviceInfoList, which replaces and persists both static
		// lists.
		NetDevice.sendGetDeviceInfo(null,OnGetDeviceInfoList,null);
	}

	//获取设备配置
	public void sendGetDeviceSettings(UserDeviceInfo deviceInfo,final BaseNet.NetCallBack callBack){
		// Sends one device as a single-element "devices" list. The caller's callback receives the
		// reply, so it must store the result itself; OnBindDevice does this through
		// OnGetDeviceSettings.
		List<Map<String,Object>> list = new ArrayList<>();
		list.add(deviceInfo.ToMap());
		Map<String,Object> map = new HashMap<>();
		map.put("devices",list);

		NetDevice.sendGetDeviceSettings(map, callBack, null);
	}

	//获取设备配置
	public void sendGetDeviceSettings(List<UserDeviceInfo> deviceInfos){

		// Devices whose settings are already cached by devBT are skipped; no request is made when
		// none are missing.
		List<Map<String,Object>> list = new ArrayList<>();
		for(UserDeviceInfo info: deviceInfos){

			//本地已有该设备的数据，则不需要请求
			if(!this.mDeviceSettingData.containsKey(info.devBT))
				list.add(info.ToMap());
		}

		if(list.isEmpty())
			return;

		Map<String,Object> map = new HashMap<>();
		map.put("devices",list);

		NetDevice.sendGetDeviceSettings(map, OnGetDeviceSettings, null);
	}

	/**
	 * Keys that are not fields declared on DeviceSettingData itself are dropped without notice,
	 * e.g. from {"handrangMods": [...], "foo": 1} only handrangMods is sent. Nothing is sent
	 * without a selected device.
	 */
	public void SendUpdateDeviceSetting(Map<String,Object> setting){

		if(this.mCurUserDeviceInfo == null)
			return;

		Map<String,Object> settingData = new HashMap<>();
		for(String key:setting.keySet()){
			try {
				DeviceSettingData.class.getDeclaredField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			settingData.put (key, setting.get(key));
		}

		// Identity fields are added after the filter, so they are always present even though they
		// are not setting fields.
		settingData.put("devId",this.mCurUserDeviceInfo.devId);
		settingData.put("devType",this.mCurUserDeviceInfo.devType);
		settingData.put("devBT",this.mCurUserDeviceInfo.devBT);

		Map<String,Object> map = new HashMap<>();
		map.put("settings",settingData);

		// Static flag set before every settings update request; the reply goes to
		// OnUpdateDeviceSettings.
		DeviceSettingData.IS_UPDATE = true;
		NetDevice.sendUpdateDeviceSettings(map,OnUpdateDeviceSettings,null);
	}

	//获取用户绑定设备
	public void sendGetUserDevice(){
		// Skipped while the user id is empty or otherwise invalid.
		if(!StringUtil.isValid(this.mUserId))
			return;

		Map<String,Object> map = new HashMap<>();
		map.put("userId",this.mUserId);
		NetDevice.sendGetUserDevice(map,OnGetUserDevice,null);
	}

	//获取用户一绑定设备
	public void sendGetUserDevice(int devId,String devBT){
		if(!StringUtil.isValid(this.mUserId))
			return;

		Map<String,Object> map = new HashMap<>();
		map.put("userId",this.mUserId);
		map.put("devId",devId);
		map.put("devBT",devBT);

		NetDevice.sendGetUserDevice(map,OnGetUserDevice,null);
	}

	//发送绑定/更新绑定设备信息
	public void sendUpdateBindDevice(UserDeviceInfo devInfo){

		// The static flag is set even when no device ends up being sent; a null argument means the
		// selected device.
		UserDeviceInfo.isUpdate = true;

		if(devInfo == null)
			devInfo = this.mCurUserDeviceInfo;

		if(devInfo == null)
			return;

		Map<String, Object> params = devInfo.ToMap();
		params.put("userId",this.mUserId);

		NetDevice.sendUpdateBindDevice(params,OnUpdateBindDevice,null);
	}

	//发送解绑接口
	public void sendUnBindDevice(UserDeviceInfo devInfo){

		// devInfo must be non-null. The reply goes to the same callback as a bind update.
		UserDeviceInfo.isUpdate = true;

		Map<String, Object> params = devInfo.ToMap();
		params.put("userId",this.mUserId);

		NetDevice.sendUnBindDevice(params,OnUpdateBindDevice,null);
	}

	//获取设备更新
	public void sendGetDeviceVersion(String swId){

		Map<String, Object> params = new HashMap<>();

		// The server is queried by software id; the reply is told apart by whether that id is in
		// mCurUpdateDevList.
		params.put("name",swId);

		NetDevice.sendGetDeviceVersion(params,OnGetDeviceVersion,null);
	}

	//获取资源列表
	public void sendGetDeviceFlash(String name,Integer resVersion,Integer resId,Integer resType){

		// Null arguments are left out of the request; OnGetResInfo passes a null resType.
		Map<String, Object> params = new HashMap<>();
		if(name != null)
			params.put("name",name);
		if(resVersion != null)
			params.put("resVersion",resVersion);
		if(resId != null)
			params.put("resId",resId);
		if(resType != null)
			params.put("resType",resType);

		NetDevice.sendGetDeviceFlash(params,OnGetDeviceFlash,null);
	}

	/**
	 * 通知后台手环更新成功
	 */
	public void sendDeviceUpdateFinish(DeviceUpdateData deviceInfo){
		// Only the update record's id is sent, and no reply is handled.
		Map<String, Object> params = new HashMap<>();
		params.put("id",deviceInfo.id);

		NetDevice.sendDeviceUpdateFinish(params,null,null);
	}

	//--region 后台通信

	/**
	 * 设备类型及设备定义回调
	 */
	@SuppressWarnings("unchecked")
	private final BaseNet.NetCallBack OnGetDeviceInfoList = new BaseNet.NetCallBack(){

		@Override
		public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> map) {

			// Parses only on code 0, but listeners always get the code and message, also after a
			// parse error.
			int code = body.code;
			String info = body.msg;

			if(code == 0){

				try {
					JSONObject obj = new JSONObject(body.bizContent);

					JSONArray deviceTypeArray = obj.optJSONArray("deviceType");
					JSONArray deviceInfoArray = obj.optJSONArray("deviceInfo");

					//设备类型列表
					if(deviceTypeArray != null){
						DeviceTypeData typeData = null;
						// Each array present in the reply replaces its cache and is saved, so
						// LoadStaticData prefers it over the built-in list.
						mDeviceTypeData.clear();
						for(int i=0;i<deviceTypeArray.length();i++){
							JSONObject item = deviceTypeArray.optJSONObject(i);
							if(item != null) {

								typeData = new DeviceTypeData(item);
								mDeviceTypeData.put(typeData.id, typeData);
							}
						}

						List<Map<String,Object>> list = new ArrayList<>();
						for(int i=0; i < mDeviceTypeData.size(); i++)
							list.add(mDeviceTypeData.valueAt(i).ToMap());
						SharedPreUtil.save(ContextUtil.get(), SP_NAME, LogicMine.class.getName()+"$mDeviceTypeData",new JSONArray(list).toString());
					}

					//设备定义列表
					if(deviceInfoArray != null){

						// The copy keeps the old entries so each new definition can take over the
						// device-reported mods already recorded under the same id.
						SparseArray<DeviceInfoData> tmp = mDeviceInfoData.clone();

						DeviceInfoData infoData = null;
						mDeviceInfoData.clear();
						for(int i=0;i<deviceInfoArray.length();i++){
							JSONObject item = deviceInfoArray.optJSONObject(i);
							if(item != null) {
								infoData = new DeviceInfoData(item);

								//获取设备功能
								DeviceInfoData d = tmp.get(infoData.id);
								if(d != null)
									infoData.deviceModels = d.deviceModels;

								mDeviceInfoData.put(infoData.id, infoData);
							}
						}

						List<Map<String,Object>> list = new ArrayList<>();
						for(int i=0; i < mDeviceInfoData.size(); i++)
							list.add(mDeviceInfoData.valueAt(i).ToMap());
						SharedPreUtil.save(ContextUtil.get(), SP_NAME, LogicMine.class.getName()+"$mDeviceInfoData",new JSONArray(list).toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.OnGetDeviceInfo(code,info);
		}
	};

	/**
	 * 获取设备设置回调
	 */
	private final BaseNet.NetCallBack OnGetDeviceSettings = new BaseNet.NetCallBack(){
		@Override
		public void back(@NonNull BaseNet.BodyOut body, Map<String, Object> map) {

			// Entries are merged into the cache by devBT; entries for other devices are kept. The
			// full map is then saved as an object keyed by devBT, the format OnLoadState reads.
			int code = body.code;
			String info = body.msg;

			try {
				JSONObject object = new JSONObject(body.bizContent);

				JSONArray array = object.optJSONArray("settingsList");
				// A reply without "settingsList" returns before listeners are notified; a JSON
				// error only logs and still notifies.
				if(array == null)
					return;

				//当前用户全部设置信息
				int length = array.length();
				JSONObject obj = null;
				for(int i = 0; i < length; i++){
					obj = array.optJSONObject(i);
					if(obj != null){
						DeviceSettingData p = new DeviceSettingData(obj);
						mDeviceSettingData.put(p.devBT, p);
					}
				}

				Map<String, Map<String, Object>> maps = new HashMap<>();
				for (DeviceSettingData settingData:mDeviceSettingData.values()){
					maps.put(settingData.devBT, settingData.ToMap());
				}
				SharedPreUtil.save(ContextUtil.get(), SP_NAME, LogicMine.class.getName()+"$mDeviceSettingData",new JSONObject(maps).toString());

			} catch (JSONException e){
				LogUtil.d(TAG, "OnUpdateHandRingSetting fail :" + body.bizContent);
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.UpdateHandRingSetting(code,info);
		}
	};


	//发送修改配置回调
	private final BaseNet.NetCallBack OnUpdateDeviceSettings = new BaseNet.NetCallBack(){
		@Override
		public void back(@NonNull BaseNet.BodyOut body, Map<String, Object> map) {
			// Replaces the single entry for the returned devBT and saves the whole map in the same
			// keyed format as OnGetDeviceSettings.
			int code = body.code;
			String info = body.msg;

			try {
				JSONObject object = new JSONObject(body.bizContent).optJSONObject("settings");
				// A reply without "settings" returns without notifying listeners.
				if(object == null)
					return;

				//当前更新的某一条设置信息
				DeviceSettingData settingData = new DeviceSettingData(object);
				mDeviceSettingData.put(settingData.devBT, settingData);

				Map<String, Map<String, Object>> maps = new HashMap<>();
				for (DeviceSettingData data:mDeviceSettingData.values()){
					maps.put(data.devBT, data.ToMap());
				}

				SharedPreUtil.save(ContextUtil.get(), SP_NAME, LogicMine.class.getName()+"$mDeviceSettingData",new JSONObject(maps).toString());

			} catch (JSONException e){
				LogUtil.d(TAG, "OnUpdateHandRingSetting fail :" + body.bizContent);
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.UpdateHandRingSetting(code,info);
		}
	};

	/**
	 * 获取用户绑定数据回调
	 */
	private final BaseNet.NetCallBack OnGetUserDevice = new BaseNet.NetCallBack(){

		@Override
		public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> map) {

			// Merges the server list into the local one: a device with the same devId and devBT is
			// updated in place, so existing references see the new values, and others are
			// appended. Devices missing from the reply stay.
			int code = body.code;
			String info = body.msg;
	
			try {
				JSONObject obj = new JSONObject(body.bizContent);

				JSONArray deviceArray = obj.optJSONArray("devices");

				//用户绑定设备列表
				if(deviceArray == null)
					return;

				for(int i=0;i<deviceArray.length();i++){
					JSONObject item = deviceArray.optJSONObject(i);
					if(item == null)
						continue;

					UserDeviceInfo deviceInfo = new UserDeviceInfo(item);

					boolean isNew = true;
					for(UserDeviceInfo info0:mUserDeviceInfoData){
						if(info0.devId == deviceInfo.devId && info0.devBT.equals(deviceInfo.devBT)){
							isNew = false;

							//原有数据上更新
							info0.devType = deviceInfo.devType;
							info0.devId = deviceInfo.devId;
							info0.power = deviceInfo.power;
							info0.resVersion = deviceInfo.resVersion;
							info0.resId = deviceInfo.resId;
							info0.devName = deviceInfo.devName;
							info0.devNo = deviceInfo.devNo;
							info0.devBT = deviceInfo.devBT;
							info0.mfName = deviceInfo.mfName;
							info0.swRev = deviceInfo.swRev;
							info0.swId = deviceInfo.swId;
							info0.moduleNum = deviceInfo.moduleNum;
							info0.sn = deviceInfo.sn;
							info0.alias = deviceInfo.alias;
							info0.unBind = deviceInfo.unBind;
							break;
						}
					}

					if(isNew){//添加
						mUserDeviceInfoData.add(deviceInfo);
					}
				}

				//向服务器请求设备设置
				sendGetDeviceSettings(mUserDeviceInfoData);

				List<Map<String,Object>> list = new ArrayList<>();
				for(UserDeviceInfo info0:mUserDeviceInfoData)
					list.add(info0.ToMap());
				SharedPreUtil.save(ContextUtil.get(), SP_NAME, LogicMine.class.getName()+"$mUserDeviceInfoData",new JSONArray(list).toString());

				Map<String,Listener> tmp = new HashMap<>(mListeners);
				for(Listener listener:tmp.values())
					listener.OnUpdateBindDevice();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 绑定设备数据回调
	 */
	private final BaseNet.NetCallBack OnUpdateBindDevice = new BaseNet.NetCallBack(){

		@Override
		public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> map) {

			int code = body.code;
			String info = body.msg;

			// The local list is not changed here; listeners are only notified through both
			// callbacks.
			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values()) {
				listener.OnUpdateBindDevice();
				listener.OnDeviceBindChange(code, info);
				}
		}
	};

	/**
	 * 获取设备最新信息
	 */
	private final BaseNet.NetCallBack OnGetDeviceVersion = new BaseNet.NetCallBack(){

		@Override
		public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> map) {

			// One reply type, two roles. When the name is a scan candidate, the firmware is
			// downloaded and flashed. Otherwise it is a background check that may only tell
			// listeners an update exists.
			try {
				//解析设备最新信息
				JSONObject object = new JSONObject(body.bizContent);
				final DeviceUpdateData updateData = new DeviceUpdateData(object);

				if(mCurUpdateDevList.containsKey(updateData.name)){//扫描时发现的准备更新的手环

					// An empty or missing URL fails the update with err_type -4.
					if(updateData.url == null || updateData.url.equals("")){//下载地址异常
						updateFail(UPDATE_STATE_ERR,-4,0);
						return;
					}

					final BlueToothBase.LeDeviceInfo info = mCurUpdateDevList.get(updateData.name);

					Map<String,Listener> tmp = new HashMap<>(mListeners);
					for(Listener listener:tmp.values())
						listener.UpdateStateChange(UPDATE_STATE_DOWN,0,0,mCurUpdateDeviceInfo);

					//下载文件
					VolleyHttp.loadFile(updateData.url, new VolleyHttp.FileCallBack() {
						@Override
						public void back(String filePath) {

							byte[] bytes = FileUtil.readFile(filePath);

							// A download whose length differs from updateData.size fails with
							// err_type -4.
							if(bytes == null || bytes.length != updateData.size){//下载文件异常
								updateFail(UPDATE_STATE_ERR,-4,0);
								return;
							}

							Map<String,Listener> tmp = new HashMap<>(mListeners);
							for(Listener listener:tmp.values())
								listener.UpdateStateChange(UPDATE_STATE_START,0,0,mCurUpdateDeviceInfo);

							//开始更新
							BlueToothUpdate.GetInstance().UpdateDevice(info, bytes, new BlueToothUpdate.UpdateCallback() {
								@Override
								public void back(int code, int err_code) {
									// Success is reported to the server before listeners hear
									// UPDATE_STATE_FINISH. In both outcomes the update fields are
									// reset afterwards.
									if (code != 0){ //更新失败
										updateFail(UPDATE_STATE_ERR,code,err_code);
									}else{
										sendDeviceUpdateFinish(updateData);

										//更新成功
										Map<String,Listener> tmp = new HashMap<>(mListeners);
										for(Listener listener:tmp.values())
											listener.UpdateStateChange(UPDATE_STATE_FINISH,0,0,mCurUpdateDeviceInfo);
									}

									mCurUpdateDeviceInfo = null;
									mUpdateDevStep = UPDATE_STEP_NONE;
									mCurUpdateDevList.clear();
									mIsUpdateDev = false;
								}

								@Override
								public void progress(int progress) {
									Map<String,Listener> tmp = new HashMap<>(mListeners);
									for(Listener listener:tmp.values())
										listener.UpdateProgressChange(progress,mCurUpdateDeviceInfo);
								}
							});
						}

						@Override
						public void progress(float v) {

						}
					});
				}else{
					// No "can update" notice while an update is in progress.
					if(mCurUpdateDeviceInfo != null)//更新时连接不能通知
						return;

					//查询是否是最新版
					if(Build.VERSION.SDK_INT >= 21){
						BatteryManager batteryManager = (BatteryManager) ContextUtil.get().getSystemService(Context.BATTERY_SERVICE);
						int cap = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
						// With the phone battery at 1 to 10 % the notice is skipped. A capacity of
						// 0 or less does not stop the check, and below API 21 battery is not
						// checked.
						if(cap > 0 && cap <=10)// 电量不足不做更新
							return;
					}

					if(mCurUserDeviceInfo != null && mCurUserDeviceInfo.swId.equals(updateData.name)){

						ArrayList<Integer> curVersion = DeviceUpdateData.GetVersion(mCurUserDeviceInfo.swRev);
						ArrayList<Integer> newVersion = DeviceUpdateData.GetVersion(updateData.versionName);

						//比较版本号
						boolean bNew = false;
						// Components are compared in order. Current [1,2,3] vs new [1,3,0] is
						// newer at the second part. New [1,2] vs current [1,2] is not newer. New
						// [1,2,1] vs current [1,2] is newer because the current version has fewer
						// parts.
						for(int i=0;i<newVersion.size();i++){
							int v2 = newVersion.get(i);
							if(curVersion.size() > i){
								int v1 = curVersion.get(i);
								if(v2 > v1){
									bNew = true;
									break;
								}else if(v2 < v1)
									break;
							}else{//当前版本位数较少，视为可更新
								bNew = true;
								break;
							}
						}

						if(bNew){
							Map<String,Listener> tmp = new HashMap<>(mListeners);
							for(Listener listener:tmp.values()){
								listener.OnDevCanUpdate(mCurUserDeviceInfo);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure during an active update fails it with err_type -4.
				if (!mCurUpdateDevList.isEmpty())
					updateFail(UPDATE_STATE_ERR,-4,0);
			}
		}
	};

	/**
	 * 获取资源信息回调
	 */
	private final BaseNet.NetCallBack OnGetDeviceFlash = new BaseNet.NetCallBack(){

		@Override
		public void back(@NotNull BaseNet.BodyOut body, Map<String, Object> map) {

			// Listeners get -1 and "" unless the reply succeeded with a body. The list holds every
			// parsed entry, including ones already cached.
			int code = -1;
			String info = "";

			ArrayList<DeviceFlashData> list = new ArrayList<>();

			if (body.code == 0 && body.bizContent != null) {
				code = body.code;
				info = body.msg;

				try {
					JSONArray flashArray = new JSONArray(body.bizContent);
					for (int i = 0; i < flashArray.length(); i++) {
						JSONObject item = flashArray.optJSONObject(i);
						if (item == null)
							continue;

						DeviceFlashData dfd = new DeviceFlashData(item);

						list.add(dfd);

						ArrayList<DeviceFlashData> tmp = null;
						// Entries are filed by name and kept unique by id, so a repeated response
						// adds nothing.
						if (mDeviceFlash.containsKey(dfd.name)) {
							tmp = mDeviceFlash.get(dfd.name);
						} else {
							tmp = new ArrayList<>();
							mDeviceFlash.put(dfd.name, tmp);
						}

						//检查是否已经在列表中
						boolean has = false;
						for (DeviceFlashData f : tmp) {
							if (f.id == dfd.id) {
								has = true;
								break;
							}
						}
						if (!has) { //加入列表

							tmp.add(dfd);

							// Only a newly added entry is matched against the placeholder
							// curFlash. If nothing matches, the placeholder stays until
							// mUpdateFlashTimeout ends the transfer.
							if (curFlash != null && curFlash.name.equals(dfd.name) && curFlash.resVersion == dfd.resVersion && curFlash.resId == dfd.resId) {//当前正需要提取这个资源
								curFlash = dfd;

								SendResInfo();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (curFlash != null) {//未找到该资源
				// A failed reply while a transfer waits for its resource ends it, with
				// DEV_GET_RES_INFO as the result code.
				UpdateFlashStateChange(FlashProto.KEYS.DEV_GET_RES_INFO);
			}

			Map<String,Listener> tmp = new HashMap<>(mListeners);
			for(Listener listener:tmp.values())
				listener.OnGetDeviceFlash(code, info, list);
		}
	};
	//--end--
}
