/*
 * Connects to one BLE device, finds two GATT services, enables notifications and sends a single
 * command 11/key 3 request with id 8. When the device's command 11/key 4 reply with id 8 has been
 * acknowledged back, the reply's content goes to the CheckConnectDeviceCallback and the link is
 * dropped. NotifyCommand reassembles incoming notifications into header/body frames and queues
 * them. A worker thread started in OnServicesDiscovered drains that queue, checks timeouts, then
 * sends acknowledgements (WriteBack) before requests (Write) in 20-byte chunks. mThreadWait guards
 * all queues and wakes the worker, mWriteWait parks the worker until OnWrite reports each chunk's
 * result, and request callbacks run on the main looper through mHandler.
 */
package com.ixtetec.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ixtetec.bluetooth.proto.BaseProto;
import com.ixtetec.bluetooth.proto.DeviceInfoProto;
import com.ixtetec.bluetooth.utils.CrcUtil;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BlueToothScanConnectDevice extends BlueToothBase{
    /**
     * Device handed to ConnectDevice; cleared when discovery fails and in OnDisconnect, and
     * returned by GetConnectDevice.
     */
    private BlueToothBase.LeDeviceInfo mCurConnectDev = null;
    /**
     * Receives the content of the command 11/key 4 reply with id 8, or null when the initial
     * request fails; it is set in the constructor and cleared after its first delivery of data.
     */
    public interface CheckConnectDeviceCallback{
        void back(byte[] data);
    }
    public static final String TAG = "=======BluetoothConnectDevice";
    private BluetoothGattService mGattService;
    private BluetoothGattService m9SixService;
    private BluetoothGattCharacteristic mCharacteristicRead;
    private BluetoothGattCharacteristic mCharacteristicWrite;
    private BluetoothGattCharacteristic m9SixRead;
    /**
     * Normal outgoing requests in arrival order; CheckTimeout and error acks from Receive may put
     * entries back, timeouts at the front.
     */
    private final ArrayList<BlueToothBase.WriteData> mWriteData = new ArrayList<>();    //发送队列
    /**
     * Notification-enable entries from Read; Write always takes these before anything in
     * mWriteData.
     */
    private final ArrayList<BlueToothBase.WriteData> mWriteReadData = new ArrayList<>();    //优先发送队列
    /**
     * Requests fully sent and waiting for an ack frame whose header carries the same sequence id;
     * Write sends nothing new while this map is non-empty, so one request is in flight at a time.
     */
    private final Map<Integer, BlueToothBase.WriteData> mRequestData = new HashMap<>();    //发送字典，key:sequenceId
    /**
     * Complete frames queued by NotifyCommand, consumed by Receive on the worker thread.
     */
    private final ArrayList<BlueToothBase.ReceiveData> mReceiveData = new ArrayList<>();    //接收队列
    /**
     * Ack frames built by WriteRet; CheckTimeout drops any still unsent after 8 seconds.
     */
    private final ArrayList<BlueToothBase.WriteBackData> mWriteBackData = new ArrayList<>();//反馈队列
    /**
     * Set true only after both services are found and cleared by OnDisconnect; while false the
     * worker just polls once a second and chunks that fail to write are requeued instead of
     * retried.
     */
    private boolean mIsDeviceConnect;
    /**
     * Monitor guarding every queue and mCurWrite; every producer notifies it so an idle worker
     * wakes.
     */
    private final Object mThreadWait = new Object();
    /**
     * Monitor the worker waits on for each write or notification-enable result; OnWrite,
     * RemoveAllRequest and a Bluetooth-on event notify it.
     */
    private final Object mWriteWait = new Object();

    /**
     * Body bytes of the frame being reassembled, sized from the header's length field; non-null
     * means NotifyCommand is filling a body.
     */
    private byte[] mReceiveBytes;
    /**
     * 8-byte header of the frame being reassembled; non-null with mCurHeadSize below 8 means a
     * header split across notifications.
     */
    private byte[] mReceiveHead;
    private int mCurReceiveSize;
    private int mCurHeadSize;
    /**
     * Next sequence id handed out by Request and written into bits 48–63 of the outgoing header.
     */
    private int mCurSequenceId;
    /**
     * Main-looper handler; all request callbacks and both write timers run on it, not on the
     * worker.
     */
    private Handler mHandler;
    private Thread mThread = null;
    private CheckConnectDeviceCallback mCheckCallback = null;

    public boolean GetIsDeviceConnect(){
        return mIsDeviceConnect;
    }
    @Override
    public void OnLoadState() {

    }

    @Override
    public void OnSaveState() {

    }
    //构造
    public BlueToothScanConnectDevice(CheckConnectDeviceCallback callback)
    {
        super();

        // Registers this instance in mBluetooths; OnDisconnect removes it again.
        mBluetooths.add(this);
        // Init resets the sequence counter and reassembly state and creates mHandler, which must
        // exist before anything posts to it.
        Init();

        mCheckCallback = callback;
    }

    /**
     * On success it wires up the characteristics, starts the worker and queues the first two jobs.
     * It returns false and disconnects when either service is missing, while a false bDone only
     * forgets the device and still returns true.
     */
    @Override
    public boolean OnServicesDiscovered(boolean bDone) {
        if(!bDone)
        {   mCurConnectDev = null;
            return true;
        }
        // Both services are required; mGattService is also what Notify compares against to route
        // notifications.
        mGattService = mBlueToothInstance.getSupportedGattServices(UUID.fromString(GattAttributes.TD_ComService));
        m9SixService = mBlueToothInstance.getSupportedGattServices(UUID.fromString(GattAttributes.TD_9SixService));
        if(mGattService == null  || m9SixService == null)
        {
            mBlueToothInstance.disconnectDevice();
            mCurConnectDev = null;
            return false;
        }
        mCharacteristicRead = mGattService.getCharacteristic(UUID.fromString(GattAttributes.TD_ComNotify));
        mCharacteristicWrite = mGattService.getCharacteristic(UUID.fromString(GattAttributes.TD_ComWCommand));
        m9SixRead = m9SixService.getCharacteristic(UUID.fromString(GattAttributes.TD_9SixRead));
        // Set before the thread starts, so its first pass takes the send branch instead of the
        // 1-second poll.
        mIsDeviceConnect = true;

        // Drops any partial frame left from a previous link so the first notification is scanned
        // for a fresh header.
        mReceiveBytes = null;
        mReceiveHead = null;
        mCurReceiveSize = 0;
        mCurHeadSize = 0;
        //启动工作线程
        mThread = new Thread() {
            @Override
            public void run() {
                // Each pass handles received frames and timeouts first, then sleeps on mThreadWait
                // when all five queues are empty; otherwise it sends acks before requests and
                // pauses 10 ms. An interrupt from OnDisconnect ends the loop, including one raised
                // while Write is blocked on mWriteWait.
                while (true) {
                    Receive();   // 接收数据处理
                    CheckTimeout();  // 计时检测

                    synchronized (mThreadWait) {
                        // Checked under the lock so a producer cannot add and notify between the
                        // check and the wait, which would lose the wake-up.
                        if (mReceiveData.isEmpty()
                                && mWriteData.isEmpty()
                                && mRequestData.isEmpty()
                                && mWriteBackData.isEmpty()
                                && mWriteReadData.isEmpty()) {
                            LogUtil.d(TAG, "run: wait");
                            try {
                                mThreadWait.wait();  // 这行代码必须在一个同步锁中执行,否则会报IllegalMonitorStateException。
                            } catch (InterruptedException e) {
                                interrupt();
                                e.printStackTrace();
                                break;
                            }
                            LogUtil.d(TAG, "run: wait out");
                            // Restarts the pass so frames that woke the thread are handled before
                            // any sending.
                            continue;
                        }
                    }

                    // While not connected nothing is sent; the queues are kept and rechecked every
                    // second.
                    if (!mIsDeviceConnect) {
                        synchronized (mThreadWait) {
                            try {
                                mThreadWait.wait(1000);  // 等待,超时1s
                            } catch (InterruptedException e) {
                                interrupt();
                                e.printStackTrace();
                                break;
                            }
                        }
                    } else {
                        try {
                            // Acks go first so the device gets confirmation of its frames before
                            // the next request goes out.
                            WriteBack();     // 发送表命令反馈
                            Write();         // 发送命令

                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            interrupt();
                            break;
                        }
                    }
                }

            }
        };
        mThread.start();

        // Queued on the priority queue so Write turns notifications on before the request below is
        // sent.
        Read(true);
        // Initial request, command 11 and key 3 with id 8. Its callback only acts on a non-zero
        // code: it disconnects if still linked and reports null to the check callback. Success
        // needs nothing here because the data arrives later through WriteBack.
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = DeviceInfoProto.COMMAND;
        data.key = DeviceInfoProto.KEYS.GET_DEVICE_INFO;
        data.params = new HashMap<String, Object>() {
            {
                put("id", 8);
            }
        };
        BlueToothBase.Callback packetCallBack = new BlueToothBase.Callback() {
            @Override
            public void back(int errCode) {
                if(errCode != 0)
                {
                    if(mIsDeviceConnect)
                    {
                        DisconnectDevice();
                    }
                    if (mCheckCallback != null){
                        mCheckCallback.back(null);
                    }
                }
            }
        };
        Request(data, packetCallBack);

        // Wakes the worker, which may already be waiting because it started before anything was
        // queued.
        synchronized (mThreadWait) {
            mThreadWait.notifyAll();
        }

        return true;
    }


    @Override
    public LeDeviceInfo GetConnectDevice() {
        return mCurConnectDev;
    }
    @Override
    public boolean DeviceIsConnect() {
        return mIsDeviceConnect;
    }
    @Override
    public void ConnectDevice(LeDeviceInfo device) {
        // Attempts are ignored while BlueToothUpdate reports an update in progress, and for a null
        // device or one without mDevice.
        if(BlueToothUpdate.GetInstance().IsUpdateing())
        {
            return;
        }
        if(device == null || device.mDevice == null)
        {
            return;
        }
        mCurConnectDev = device;
        mBlueToothInstance.connectDevice(mCurConnectDev.mDevice);
    }

    @Override
    public void DisconnectDevice() {
        mBlueToothInstance.disconnectDevice();
    }

    @Override
    public void OnDisconnect() {
        // The worker is interrupted and dropped first so it stops sending before the queues are
        // cleared below.
        try {
            if (null != mThread) {
                mThread.interrupt(); //打断
                mThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mThread = null;
        } finally {
            mThread = null;
        }
        mIsDeviceConnect = false;
        mCurConnectDev = null;
        // Fails every pending and queued request with code 2 and wakes any blocked write.
        RemoveAllRequest();
        mBlueToothInstance.destroy();
        mBluetooths.remove(this);
    }

    @Override
    public void OnBluetoothStateChange(boolean bOpen) {
        // When Bluetooth turns on, a write blocked on mWriteWait is released and returns whatever
        // mWriteState last held.
        if(bOpen) {
            mBlueToothInstance.init();
            synchronized (mWriteWait) //Write的等待
            {
                mWriteWait.notifyAll();
            }
        }
        else {
            // Turning Bluetooth off runs the full disconnect cleanup before the adapter wrapper is
            // uninitialised.
            OnDisconnect();
            mBlueToothInstance.uninit();
        }
    }

    /**
     * Queues a notification enable or disable for the command-notify characteristic ahead of
     * everything else; the entry carries no data, so Write handles it in its read branch.
     */
    public void Read(boolean enable)
    {
        synchronized (mThreadWait)
        {
            BlueToothBase.WriteData writeData = new BlueToothBase.WriteData();
            writeData.isRead = true;
            writeData.readEnable = enable;
            writeData.character = mCharacteristicRead;
            // Index 0 makes the newest read request run first.
            mWriteReadData.add(0, writeData);
            mThreadWait.notifyAll();
        }
    }

    /**
     * Callback code 2 goes to every request awaiting an ack and every queued request; queued acks
     * and reads are dropped without a callback.
     */
    private void RemoveAllRequest()
    {
        synchronized (mThreadWait)
        {
            Iterator<Map.Entry<Integer, BlueToothBase.WriteData>> iter = mRequestData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BlueToothBase.WriteData> entry = iter.next();
                if(entry.getValue().callback != null) {
                    // Callbacks are posted to the main looper, so they run after this method has
                    // released the lock.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getValue().callback.back(ERR_WRITE_FAIL);

                        }
                    });
                }
                iter.remove();
            }

            Iterator<BlueToothBase.WriteData> its = mWriteData.iterator();
            while(its.hasNext()){
                final BlueToothBase.WriteData data = its.next();
                if(data.callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            data.callback.back(ERR_WRITE_FAIL);

                        }
                    });
                }

                its.remove();
            }

            mRequestData.clear();
            mWriteBackData.clear();
            mWriteReadData.clear();
            mThreadWait.notifyAll();
        }

        // Releases a worker blocked in Write so it can notice the interrupt or the emptied queues.
        synchronized (mWriteWait)
        {
            mWriteWait.notifyAll();
        }
    }

    /**
     * While a read entry waits for its result, re-applies the notification setting once a second.
     * repeat counts the runs: runs 1 to 10 re-post, and the 11th disconnects instead, about 11
     * seconds after the first.
     */
    private Runnable mNotifyWaitRunable = new Runnable() {//1秒定时器
        public int repeat = 0;//重复次数。
        @Override
        public void run() {
            synchronized (mThreadWait)
            {
                // Write clears mCurWrite once the result arrives; a run that loses that race does
                // nothing and stops re-posting.
                if(mCurWrite == null)
                    return;
                if(mNotifyWaitReset)
                {
                    mNotifyWaitReset = false;
                    repeat = 0;
                }
                if(mCurWrite.character != null)
                {
                    mBlueToothInstance.setCharacteristicNotification(mCurWrite.character, mCurWrite.readEnable);//启动特征读取
                }
            }
            repeat++;
            if(repeat <= 10) // 循环10次，就断开连接。
                mHandler.postDelayed(mNotifyWaitRunable, 1000);
            else
                DisconnectDevice();
        }
    };

    /**
     * Posted by Write(byte[]) for each chunk; if no OnWrite arrives within 10 seconds the link is
     * dropped.
     */
    private Runnable mWriteWaitRunable = new Runnable() {
        @Override
        public void run() {
            synchronized (mThreadWait)
            {
            DisconnectDevice();
            }
        }
    };
    /**
     * Read entry whose notification result Write is waiting for; read and cleared under
     * mThreadWait.
     */
    private WriteData mCurWrite = null;//当前的写
    private boolean mNotifyWaitReset = false;
    /**
     * Result code from the last OnWrite, 0 meaning success; read after each mWriteWait wake-up.
     */
    private int mWriteState;
    private boolean mWriteDone;

    /**
     * Sends one chunk and blocks the worker until OnWrite or another notify on mWriteWait. Returns
     * -1 when the write could not be started, otherwise the stored state.
     */
    private int Write(byte[] bytes) throws InterruptedException {
        synchronized (mWriteWait)
        {
            mWriteDone = false;
        }
        boolean bWrite = mBlueToothInstance.writeCharacteristic(mCharacteristicWrite, bytes);

        LogUtil.d(TAG, "Write: " + bWrite);
        if(!bWrite){
           return -1;
          }
        // Armed before waiting so a lost response still ends in a disconnect after 10 seconds.
        mHandler.postDelayed(mWriteWaitRunable, 10000); //等待工具写响应 最多10秒
        synchronized (mWriteWait) //响应有反馈
        {
            if(!mWriteDone)
                mWriteWait.wait();
        }
        // Removing the timer keeps it from disconnecting during a later command.
        mHandler.removeCallbacks(mWriteWaitRunable ); // 取消，防止干扰其他命令
        return mWriteState;//0:success
    }

    /**
     * Stores the result before notifying so the woken worker reads the new value.
     */
    @Override
    public void OnWrite(int nState)
    {
        LogUtil.d(TAG, "OnWrite: " + nState);
        mWriteState = nState;
        synchronized (mWriteWait)
        {
            mWriteDone = true;
            mWriteWait.notifyAll();
        }
    }

    /**
     * Resets the sequence counter, reassembly buffers and link flag; the constructor calls it.
     */
    @Override
    protected void Init() {
        super.Init();

        mCurSequenceId = 0;
        mReceiveHead = null;
        mReceiveBytes = null;
        mIsDeviceConnect = false;
        mCurConnectDev = null;

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns false without queueing while an update is running. Otherwise the request gets the
     * next sequence id and a fresh sendTime, and CheckTimeout measures its 15-second limit from
     * that time even before it is sent.
     */
    public boolean Request(BlueToothData data, Callback callback)
    {
        if(BlueToothUpdate.GetInstance().IsUpdateing())
        {
            return false;
        }

        LogUtil.d(TAG, "Request: " + "=======================command:"+data.command+"\t"+"key:"+data.key);
        synchronized (mThreadWait) //往发送队列加入数据
        {
            BlueToothBase.WriteData writeData = new BlueToothBase.WriteData(data, mCurSequenceId++, callback);
            writeData.sendTime = System.currentTimeMillis();
            writeData.retry = 0;
            mWriteData.add(writeData);
            mThreadWait.notifyAll();
        }

        return true;
    }

    /**
     * Only notifications from the command service feed frame reassembly; others are ignored.
     */
    @Override
    public void Notify(BluetoothGattCharacteristic characteristic)
    {
        if(characteristic.getService() == mGattService)
        {
            NotifyCommand(characteristic.getValue());
        }
    }

    /**
     * Reassembles frames from notification chunks of any size. A call first tops up a pending
     * body, then a pending header, and otherwise scans for the 0xAB byte that starts an 8-byte
     * header; leftover bytes are handled by recursion. As read here and in Receive, bit 11 of the
     * header is the ack flag, bits 16–31 the body length, bits 32–47 the CRC and bits 48–63 the
     * sequence id.
     */
    public void NotifyCommand(byte[] data){
        if(mReceiveBytes != null) {
            // Takes only what the body still needs; the rest of the chunk may belong to the next
            // frame.
            int nReceive = Math.min(mReceiveBytes.length - mCurReceiveSize, data.length);

            System.arraycopy(data, 0, mReceiveBytes, mCurReceiveSize, nReceive);

            mCurReceiveSize += nReceive;
            if(mCurReceiveSize == mReceiveBytes.length)
            {
                synchronized (mThreadWait){
                    BlueToothBase.ReceiveData receiveData = new BlueToothBase.ReceiveData();
                    receiveData.receiveHead = mReceiveHead;
                    receiveData.receiveData = mReceiveBytes;
                    mReceiveData.add(receiveData);
                    // Clearing all four fields returns the parser to the scanning state.
                    mReceiveBytes = null;
                    mCurReceiveSize = 0;
                    mReceiveHead = null;
                    mCurHeadSize = 0;

                    mThreadWait.notifyAll();
                }
            }

            // Example: a 20-byte chunk with a header of length 10 fills the header, recurses with
            // 12 bytes, copies 10 into the body and queues the frame. The last 2 bytes fall
            // through here and are scanned for a new 0xAB.
            if(nReceive >= data.length)
            {
                return;
            }

            byte[] rest = new byte[data.length - nReceive];
            System.arraycopy(data, nReceive, rest, 0, rest.length);
            data = rest;
        }

        // A header started in an earlier chunk is finished here.
        if(mReceiveHead != null)
        {
            int nReceive = Math.min(mReceiveHead.length - mCurHeadSize, data.length);

            System.arraycopy(data, 0, mReceiveHead, mCurHeadSize, nReceive);

            mCurHeadSize += nReceive;
            if(mCurHeadSize == mReceiveHead.length)
            {
                // Ack frames are header-only, so they are queued with a null body.
                if(BitUtil.readBoolean(mReceiveHead, 11))
                {
                    synchronized (mThreadWait)
                    {
                        BlueToothBase.ReceiveData receiveData = new BlueToothBase.ReceiveData();
                        receiveData.receiveHead = mReceiveHead;
                        receiveData.receiveData = mReceiveBytes;
                        mReceiveData.add(receiveData);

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
                    // A length over 504 bytes discards the header and the rest of this chunk, and
                    // the parser goes back to scanning.
                    if(len > 504)
                    {
                        mReceiveBytes = null;
                        mCurReceiveSize = 0;
                        mReceiveHead = null;
                        mCurHeadSize = 0;
                        return;
                    }
                    // A body of length 0 is allocated here but only queued on the next
                    // notification, when the body branch finds it already full.
                    mReceiveBytes = new byte[len];
                    mCurReceiveSize = 0;
                }
            }

            if(nReceive >= data.length)
                return;

            byte[] rest = new byte[data.length - nReceive];
            System.arraycopy(data, nReceive, rest, 0, rest.length);
            // Recurses so the leftover goes through the body branch that was just set up.
            NotifyCommand(rest);

            return;
        }

        // Bytes before the first 0xAB are skipped.
        for(int i = 0;i < data.length;i++)
        {
            if(data[i] == BitUtil.intToByte((short) 0xAB))
            {
                mReceiveHead = new byte[8];
                // If the chunk ends before 8 header bytes, the partial header stays in
                // mReceiveHead and the header branch finishes it on the next call.
                int nReceive = Math.min(data.length - i, 8);

                System.arraycopy(data, i, mReceiveHead, 0, nReceive);

                // mCurHeadSize is 0 here, because every path that clears mReceiveHead also clears
                // it.
                mCurHeadSize += nReceive;

                if(mCurHeadSize == mReceiveHead.length)
                {
                    if(BitUtil.readBoolean(mReceiveHead, 11))
                    {
                        synchronized (mThreadWait)
                        {
                            BlueToothBase.ReceiveData receiveData = new BlueToothBase.ReceiveData();
                            receiveData.receiveHead = mReceiveHead;
                            receiveData.receiveData = mReceiveBytes;
                            mReceiveData.add(receiveData);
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
                        if(len > 504)
                        {
                            mReceiveBytes = null;
                            mCurReceiveSize = 0;
                            mReceiveHead = null;
                            mCurHeadSize = 0;
                            return;
                        }
                        mReceiveBytes = new byte[len];
                        mCurReceiveSize = 0;
                    }
                }
                // 剩余数据从包头之后开始
                if(i + nReceive >= data.length)
                    return;

                byte[] rest = new byte[data.length - i - nReceive];
                System.arraycopy(data, i + nReceive, rest, 0, rest.length);
                NotifyCommand(rest);
                return;
            }
        }
    }

    /**
     * Handles one queued frame per call, and recurses after a data frame with a valid CRC so the
     * queue drains in one pass. Ack frames settle or resend the request with the same sequence id,
     * and data frames are CRC-checked, parsed and answered through WriteRet.
     */
    private void Receive()
    {
        BlueToothBase.ReceiveData receiveData;
        synchronized (mThreadWait)
        {
            if(mReceiveData.isEmpty())
                return;

            receiveData = mReceiveData.remove(0);
        }

        StringBuilder sb = new StringBuilder();
        for (byte b : receiveData.receiveHead)
        {
            sb.append(String.format("%02X", b));
        }
        if(receiveData.receiveData != null) {
            for (byte b : receiveData.receiveData) {
                sb.append(String.format("%02X", b));
            }
        }
        LogUtil.d(TAG, "Receive: " + sb);

        // Bit 10 is the error flag, the same bit WriteRet sets for outgoing errors.
        boolean bAffirm = BitUtil.readBoolean(receiveData.receiveHead, 10);
        boolean bAck = BitUtil.readBoolean(receiveData.receiveHead, 11);

        int len = BitUtil.readInt16(receiveData.receiveHead, 16);
        int CRC = BitUtil.readInt16(receiveData.receiveHead, 32);
        final int sequenceId = BitUtil.readInt16(receiveData.receiveHead, 48);

        if(bAck) //确认反馈
        {LogUtil.d(TAG, "Receive: " + "=========================");
            final BlueToothBase.WriteData data;
            synchronized (mThreadWait)
            {
                // The request leaves the waiting map either way, which lets Write send the next
                // one.
                data = mRequestData.remove(Integer.valueOf(sequenceId));
            }

            if(bAffirm && data != null) //确认信息
            {
                // Retry is raised, and with a count over 3 and a callback the request fails with
                // code 2; otherwise it goes to the back of mWriteData with a new sendTime.
                data.retry++;
                if(data.retry > mRetry && data.callback != null)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            data.callback.back(ERR_WRITE_FAIL);
                        }
                    });
                }
                else
                {
                    synchronized (mThreadWait)
                    {
                        data.sendTime = System.currentTimeMillis();
                        mWriteData.add(data);
                    }
                }
            }
            else
            {
                // A positive ack completes the request with code 0 on the main looper.
                if(data != null && data.callback != null) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            data.callback.back(SUC);
                        }
                    });
                }
            }
        }
        else
        {
            // Non-ack frames without a body are ignored.
            if(receiveData.receiveData != null) {
                LogUtil.d(TAG, "Receive: " + "****************************");
                // CRC-16 over the body only, compared with bits 32–47 of the header.
                int nCRC = CrcUtil.tdCrc16(0, receiveData.receiveData, receiveData.receiveData.length);
                if(CRC != nCRC )
                {
                    //数据错误，需要回复错误数据
                    WriteRet(sequenceId, false, -1, -1, null);
                }
                else
                {
                    // Body layout: an 8-bit command, a 4-bit result and 4 spare bits, then an
                    // 8-bit key, 7 spare bits, a 9-bit length and the parameters that ReadParams
                    // decodes.
                    int nCurBit = 0;

                    int protocolMain = BitUtil.readInt8(receiveData.receiveData, nCurBit);
                    nCurBit += 8;
                    int resultId = BitUtil.readInt4(receiveData.receiveData, nCurBit);
                    nCurBit += 4;
                    nCurBit += 4;

                    // A body of only 2 bytes carries no key, so it gets no reply at all.
                    if(nCurBit < receiveData.receiveData.length * 8)//逻辑部分
                    {
                        // Only 8 of these 15 bits are the key; the other 7 are skipped, matching
                        // the gap ParamsToByte writes.
                        int protocolSub = BitUtil.readInt8(receiveData.receiveData, nCurBit);
                        nCurBit += 15;
                        int subLen = BitUtil.readInt9(receiveData.receiveData, nCurBit);
                        nCurBit += 9;

                        final Map<String, Object> con = new HashMap<>();

                        LogUtil.d(TAG, "Receive: " + "command:" + protocolMain + "  key:" + protocolSub);
                        Map<String, Boolean> map = new HashMap<>();
                        map.put("isSuc", true);
                        // ReadParams fills con, and con then travels with the ack so WriteBack can
                        // spot the reply the check callback is waiting for.
                        ReadParams(protocolMain, protocolSub, receiveData.receiveData, nCurBit, con,map);
                        LogUtil.d(TAG, "Receive: " + "con:" + new JSONObject(con).toString());
                        WriteRet(sequenceId, true, protocolMain, protocolSub, con);
                    }

                    Receive();
                }
            }
        }
    }

    /**
     * Sends queued acks one after another in 20-byte chunks, like Write but with no ack to wait
     * for. A chunk is retried 3 times 10 ms apart. After the 4th failure the ack is abandoned, and
     * on a lost link it is put back at the front.
     */
    private void WriteBack() throws InterruptedException
    {
        while(true)
        {
            BlueToothBase.WriteBackData writeBackData;
            synchronized (mThreadWait)
            {
                if(mWriteBackData.isEmpty())
                    return;
                writeBackData = mWriteBackData.remove(0);
            }
            if(writeBackData == null)
                return;
            // Entries without bytes are skipped.
            if(writeBackData.data == null)
                continue;

            StringBuilder sb = new StringBuilder();
            for (byte b : writeBackData.data)
            {
                sb.append(String.format("%02X", b));
            }
            LogUtil.d(TAG, sb.toString());

            int nSendState = 0;

            int nCurIndex = 0;
            while(writeBackData.data != null) {
                int nSend = Math.min(writeBackData.data.length - nCurIndex, 20);
                byte[] sendData = new byte[nSend];
                System.arraycopy(writeBackData.data, nCurIndex, sendData, 0, nSend);
                int nWriteState = Write(sendData);

                if(0 != nWriteState)
                {
                    if(nSendState < 3)
                    {
                        if(!mIsDeviceConnect)
                        {
                            synchronized (mThreadWait)
                            {
                                mWriteBackData.add(0, writeBackData);
                            }
                            return;
                        }

                        Thread.sleep(10);
                        ++nSendState;
                    }
                    else
                    {
                        return;
                    }
                }
                else
                {
                    nSendState = 0;

                    nCurIndex += nSend;

                    if (nCurIndex == writeBackData.data.length)
                    {
                        // suc is tested first, so error acks, which carry a null param, never
                        // reach the map lookups. Once the ack for the command 11/key 4 reply with
                        // id 8 is fully sent, its content goes to the check callback, which is
                        // then cleared before the link is dropped.
                        if (writeBackData.suc
                                && writeBackData.command == DeviceInfoProto.COMMAND
                                && writeBackData.key == DeviceInfoProto.KEYS.GET_DEVICE_INFO_RET
                                && mCheckCallback != null
                                && (int)writeBackData.param.get("id") == 8)
                        {
                            mCheckCallback.back((byte[])writeBackData.param.get("content"));
                            mCheckCallback = null;
                            DisconnectDevice();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends at most one entry per call, and nothing while a request is waiting for its ack. Read
     * entries loop on the notification setting until OnWrite reports 0. Other entries are encoded
     * if needed, sent in 20-byte chunks and, unless marked isBack, parked in mRequestData.
     */
    private void Write() throws InterruptedException {

        BlueToothBase.WriteData writeData;
        synchronized (mThreadWait) {
            if (!mRequestData.isEmpty())    //发送字典是空的，才下一步
                return;

            if (mWriteData.isEmpty() && mWriteReadData.isEmpty()) //发送队列是空的，才下一步
                return;

            if (!mWriteReadData.isEmpty()) //优先队列不为空
                writeData = mWriteReadData.remove(0);
            else                      //优先队列为空。
                writeData = mWriteData.remove(0);
        }

        if (writeData == null)
            return;

        //判断是否是读
        int nSendState = 0;                 //发送状态
        // The two notify characteristics use setCharacteristicNotification with readEnable; any
        // other characteristic goes through setDeviceInfoCharacteristicNotification.
        while (writeData.isRead) {
            if (writeData.character == null)
                break;
            if (writeData.character == m9SixRead || writeData.character == mCharacteristicRead) {
                mBlueToothInstance.setCharacteristicNotification(writeData.character, writeData.readEnable);
            } else {
                mBlueToothInstance.setDeviceInfoCharacteristicNotification(writeData.character);
            }
            // mCurWrite is set under the lock the timer also takes, so the timer sees either the
            // full entry or null.
            synchronized (mThreadWait) {
                mCurWrite = writeData; //当前的写
                mNotifyWaitReset = true;
                mHandler.postDelayed(mNotifyWaitRunable, 1000);//1秒定时器
            }
            synchronized (mWriteWait) {
                mWriteWait.wait();
            }
            mHandler.removeCallbacks(mNotifyWaitRunable);//写响应成功后，删除这个1秒定时器。否则会影响下一条发送。
            synchronized (mThreadWait) {
                mCurWrite = null; //没有写。
            }
            if (0 == mWriteState) {
                return;
            } else if (nSendState++ >= 3 || mBlueToothInstance.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
                if (mBlueToothInstance.getConnectionState() == BluetoothProfile.STATE_CONNECTED)
                    DisconnectDevice();
                return;
            }
        }

        //进到这里的情况是：不是读取，或读取没有特征。

        if (writeData.data == null)
            StructToByte(writeData);


        StringBuilder sb = new StringBuilder();
        for (byte b : writeData.data) {
            sb.append(String.format("%02X", b));
        }
        if (writeData.struct != null) {
            LogUtil.d(TAG, "StructToByte: " + writeData.struct.command + " key: " + writeData.struct.key + "\n" + sb);
        } else {
            LogUtil.d(TAG, sb.toString());
        }

        //真正的发送步骤
        nSendState = 0;
        int nCurIndex = 0;
        // Example: a 46-byte frame goes out as 20, 20 and 6 bytes, each waiting for its own
        // OnWrite.
        while (writeData.data != null)   // 每次最多20个字节发送
        {
            int nSend = Math.min(writeData.data.length - nCurIndex, 20);
            byte[] sendData = new byte[nSend];
            System.arraycopy(writeData.data, nCurIndex, sendData, 0, nSend);
            //发送
            int nWriteState = Write(sendData);

            if (0 != nWriteState)   //没写成功
            {
                // Each chunk may fail three times, 10 ms apart; nSendState resets after every
                // success, so the limit is per chunk.
                if (nSendState < 3)   //发送3次要是不成功，就跳出。
                {
                    if (!mIsDeviceConnect)    //不是连接的
                    {
                        synchronized (mThreadWait) {
                            // On a lost link the whole frame is requeued at the front and will be
                            // resent from its first chunk.
                            mWriteData.add(0, writeData); //该数据再次发送
                        }
                        return;
                    }

                    Thread.sleep(10);
                    ++nSendState;
                } else {
                    final BlueToothBase.Callback callback = writeData.callback;
                    if (callback != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.back(ERR_WRITE_FAIL);
                            }
                        });
                    }
                    return;
                }
            } else {
                nSendState = 0;

                nCurIndex += nSend;

                if (nCurIndex == writeData.data.length)   //写完成
                {
                    // sendTime restarts so CheckTimeout measures the 15 seconds from the end of
                    // sending.
                    writeData.sendTime = System.currentTimeMillis();
                    if (!writeData.isBack) {
                        synchronized (mThreadWait) {
                            mRequestData.put(writeData.sequenceId, writeData);//该队列需要反馈确认。
                            mThreadWait.notifyAll();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a header-only ack: 0xAB, bit 10 as the error flag (!suc), bit 11 as the ack flag,
     * zero length and CRC, and the sequence id being answered. command, key and param are not
     * sent; they ride along for the check in WriteBack.
     */
    private void WriteRet(int sequenceId, boolean suc, int command, int key, Map<String, Object> param){

        byte[] bytes = new byte[8];
        int nCurIndex = 0;

        nCurIndex = BitUtil.writeInt8(bytes, nCurIndex, 0xAB);
        // Bits 8–9 stay 0.
        nCurIndex += 2;
        nCurIndex = BitUtil.writeBoolean(bytes, nCurIndex, !suc); // 0suc + 1err
        nCurIndex = BitUtil.writeBoolean(bytes, nCurIndex, true);
        nCurIndex = BitUtil.writeInt4(bytes, nCurIndex, 0);
        // Skips the 16-bit length field, leaving it 0.
        nCurIndex += 16;
        // CRC field is 0 because there is no body.
        nCurIndex = BitUtil.writeInt16(bytes, nCurIndex, 0);
        BitUtil.writeInt16(bytes, nCurIndex, sequenceId);
        BlueToothBase.WriteBackData data = new BlueToothBase.WriteBackData();
        data.suc = suc;
        data.data = bytes;
        data.isBack = true;
        data.sendTime = System.currentTimeMillis();
        data.retry = 0;
        data.command = command;
        data.key = key;
        data.param = param;

        synchronized (mThreadWait)
        {
            mWriteBackData.add(data);
            mThreadWait.notifyAll();
        }
    }

    /**
     * Encodes a request as an 8-byte header plus a body. The body is built first in a 504-byte
     * scratch buffer, the same limit NotifyCommand applies to incoming lengths, so its length and
     * CRC can be written into the header afterwards. Example: command 11 and key 3 with 8
     * parameter bits take 8+4+4+8+7+9+8 = 48 bits, giving 6 body bytes and a 14-byte frame sent in
     * one chunk.
     */
    private void StructToByte(BlueToothBase.WriteData writeData) {
        if (writeData.data != null)
            return;

        byte[] head = new byte[8];
        byte[] content = new byte[504];

        int nCurIndex = 0;
        nCurIndex = BitUtil.writeInt8(head, nCurIndex, 0xAB);
        nCurIndex += 2;
        nCurIndex = BitUtil.writeBoolean(head, nCurIndex, false);
        nCurIndex = BitUtil.writeBoolean(head, nCurIndex, false);
        nCurIndex = BitUtil.writeInt4(head, nCurIndex, 0);
        nCurIndex += 16;
        nCurIndex = BitUtil.writeInt16(head, nCurIndex, 0);
        nCurIndex = BitUtil.writeInt16(head, nCurIndex, writeData.sequenceId);

        nCurIndex = 0;
        // Command byte, then a 4-bit result of 0; the next 4 bits stay 0.
        nCurIndex = BitUtil.writeInt4(content, BitUtil.writeInt8(content, nCurIndex, writeData.struct.command), 0);
        nCurIndex += 4;
        nCurIndex = ParamsToByte(writeData.struct, content, nCurIndex);
        // Converts the bit position to whole bytes, rounding up; for example, 45 bits become 6
        // bytes.
        nCurIndex = (int) Math.ceil((float) (nCurIndex - 0) / 8f);

        // Length at bit 16 and CRC at bit 32 match where NotifyCommand and Receive read them.
        BitUtil.writeInt16(head, 16, nCurIndex);
        BitUtil.writeInt16(head, 32, CrcUtil.tdCrc16(0, content, nCurIndex));

        writeData.data = new byte[nCurIndex + head.length];
        System.arraycopy(head, 0, writeData.data, 0, head.length);
        System.arraycopy(content, 0, writeData.data, head.length, nCurIndex);
    }

    /**
     * Writes the key, 7 spare bits and a 9-bit placeholder, then the parameters laid out by the
     * proto list registered for this command and key. The placeholder is back-filled with the
     * parameter size in bytes, and the method returns the bit position after the parameters.
     */
    private int ParamsToByte(BlueToothBase.BlueToothData data, byte[] buffer, int offset) {
        int nCurIndex = offset;

        nCurIndex = BitUtil.writeInt8(buffer, nCurIndex, data.key);
        nCurIndex += 7;
        int bitIndex = nCurIndex;
        nCurIndex += 9;
        int lastIndex = nCurIndex;

        ArrayList protos = BaseProto.Protos.get(data.command).get(data.key);

        nCurIndex = ParamMapToByte(data.params, protos, buffer, nCurIndex);

        // Counts only the parameter bits after the 9-bit field, rounded up; for example, 12 bits
        // give 2.
        BitUtil.writeInt9(buffer, bitIndex, (int) Math.ceil((float) (nCurIndex - lastIndex) / 8f));

        return nCurIndex;
    }
    /**
     * Runs on every worker pass under the lock. Requests awaiting an ack for over 15 seconds go
     * back to the front of mWriteData, or fail with code 1 once retry passes 3. Queued requests
     * older than 15 seconds age the same way, and acks unsent after 8 seconds are dropped.
     */
    private void CheckTimeout() {
        synchronized (mThreadWait)
        {
            // The priority read queue is not checked, so reads are not timed out here.
            if(mRequestData.isEmpty() && mWriteData.isEmpty() && mWriteBackData.isEmpty())
                return;

            Iterator<Map.Entry<Integer, BlueToothBase.WriteData>> iter = mRequestData.entrySet().iterator();
            Iterator<BlueToothBase.WriteData> it;

            long sendTime = System.currentTimeMillis();
            while(iter.hasNext())
            {
                Map.Entry<Integer, BlueToothBase.WriteData> entry = iter.next();
                if(sendTime - entry.getValue().sendTime > mTimeout)
                {
                    entry.getValue().retry++;
                    if(entry.getValue().retry > mRetry)
                    {
                        if(entry.getValue().callback != null) {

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
                    iter.remove();
                }
            }

            it = mWriteData.iterator();
            while(it.hasNext())
            {
                final BlueToothBase.WriteData data = it.next();
                // Example: a request queued at t=0 that never gets sent is aged at about 15, 30
                // and 45 seconds and fails with code 1 at about 60, when retry reaches 4.
                if(sendTime - data.sendTime > mTimeout)
                {
                    data.retry++;
                    if(data.retry > mRetry)
                    {
                        if(data.callback != null) {

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    data.callback.back(ERR_TIMEOUT);
                                }
                            });
                        }
                        it.remove();
                    }
                    else
                    {
                        data.sendTime = System.currentTimeMillis();
                    }
                }
            }

            Iterator<BlueToothBase.WriteBackData> its = mWriteBackData.iterator();
            while(its.hasNext())
            {
                BlueToothBase.WriteBackData data = its.next();
                // Acks use a shorter 8-second limit and are dropped without any retry or callback.
                if(sendTime - data.sendTime >= mBackTimeout)
                {
                    its.remove();
                }
            }
        }
    }

}
