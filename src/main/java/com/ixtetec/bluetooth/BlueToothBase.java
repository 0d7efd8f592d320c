/*
 * Shared base for Bluetooth device classes: command and reply records, a static receiver that
 * passes adapter on/off changes to every instance in mBluetooths, listener bookkeeping,
 * scan-record tag parsing and a schema-driven bit codec. Each command's fields come from
 * BaseProto.Protos, looked up by command and key, as an ordered ParamType list. JsonToParam fills
 * a parameter map from JSON, ParamMapToByte and ParamToByte pack that map into bytes at a running
 * bit position, and ReadParams, ReadParamMap, ReadParam and ReadParamArr unpack received bytes
 * back into a map. GetDataSize gives each field's bit width for the room check before every read
 * and write.
 */
package com.ixtetec.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;

import com.ixtetec.bluetooth.proto.BaseProto;
import com.ixtetec.bluetooth.utils.ScanRecordUtil;
import com.ixtetec.framework.utils.BitUtil;
import com.ixtetec.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传递关键子结构体BlueToothData,这是存储单个命令的结构体.
 */


public class BlueToothBase{

    //调试tag
    public static final String TAG = "=======BluetoothBase";

    //返回错误类型
    public static final int SUC = 0;//成功
    public static final int ERR_TIMEOUT = 1;//超时
    public static final int ERR_WRITE_FAIL = 2;//写入失败

    //超时时间和重试次数
    protected static final long mTimeout = 15000;

    protected static final long mBackTimeout = 8000;

    
    protected static final int mRetry = 3;

    //单个命令结构体
    public static class BlueToothData{
        public BlueToothData(){}
        /**
         * Builds a command from JSON shaped as {command, key, params}. command and key default to
         * 0, and the field list for the pair comes from BaseProto.Protos. A missing params object
         * is replaced by an empty one, so every schema field still gets its default from
         * JsonToParam: false, 0, an empty byte array, an empty string or an empty nested map.
         */
        public BlueToothData(JSONObject json){
            command = json.optInt("command",0);
            key = json.optInt("key",0);
            ArrayList<BaseProto.ParamType> data = BaseProto.Protos.get(command).get(key);
            params = new HashMap<>();
            JSONObject paramJson = json.optJSONObject("params");
            if(paramJson == null){
                paramJson = new JSONObject();
            }
            JsonToParam(params,data,paramJson);
        }
        //命令大类
        public int command;
        //命令码
        public int key;
        //命令参数
        public Map<String,Object> params;

        //转换成Json String
        public String ToJsonData(){
            return new JSONObject(ToMap()).toString();
        }
        //转换成Map
        public Map<String,Object> ToMap(){
            // Builds a fresh map on each call and adds params by reference. When params is null it
            // is left out entirely, so consumers see no params key at all rather than a null
            // value.
            Map<String,Object> map = new HashMap<>();
            map.put("command",command);
            map.put("key",key);
            if(params != null){
                map.put("params",params);
            }
            return map;
        }
    }


    //接受到数据的格式
    protected static class ReceiveData{
        ReceiveData(){
        }
        /**
         * Reads two JSON int arrays into bytes, and each value is cast to byte, keeping only its
         * low 8 bits: 300 becomes 44 and 255 becomes -1. An absent or empty array leaves the
         * matching field null rather than zero-length, because the array is allocated only when
         * size > 0.
         */
        ReceiveData(JSONObject json){
            JSONArray head = json.optJSONArray("receiveHead");
            if(head == null)head = new JSONArray();
            int size = head.length();
            if(size > 0){
                receiveHead = new byte[size];
            }
            for(int i = 0;i < size;i++){
                receiveHead[i] = (byte) head.optInt(i);
            }
            JSONArray data = json.optJSONArray("receiveData");
            if(data == null)data = new JSONArray();
            size = data.length();
            if(size > 0){
                receiveData = new byte[size];
            }
            for(int i = 0;i < size;i++){
                receiveData[i] = (byte) data.optInt(i);
            }
        }
        byte[] receiveHead;
        byte[] receiveData;
        public String ToJsonData(){
            return new JSONObject(ToMap()).toString();
        }
        public Map<String,Object> ToMap(){
            Map<String,Object> map = new HashMap<>();
            // Stores the raw arrays as they are, which may be null when the source JSON had no
            // entries for them.
            map.put("receiveHead",receiveHead);
            map.put("receiveData",receiveData);
            return map;
        }
    }

    //等待的写的命令格式
    protected static class WriteData{
        WriteData(){}
        /**
         * Fills only the command, the sequence id and the callback. data, retry count, send time,
         * the flags and the characteristic stay at their field defaults until set elsewhere.
         */
        WriteData(BlueToothData st,int messageid,Callback cb){
            struct = st;
            sequenceId = messageid;
            callback = cb;
        }
        BlueToothData struct;
        Callback callback = null;
        byte[] data = null;
        int sequenceId;//关键唯一id
        long sendTime = 0;//发送的时间
        int retry = 0;//重试次数
        boolean isBack = false;//是否需要回复
        boolean isRead = false;
        boolean isFlash = false;
        boolean readEnable = false;
        BluetoothGattCharacteristic character = null;
    }

    /**
     * Reply-side record holding the outgoing bytes with their send time and retries, plus a
     * decoded command, key, success flag and parameters. command and key start at -1 and suc
     * starts at false as the unset state.
     */
    protected static class WriteBackData{
        WriteBackData(){}
        byte[] data = null;
        long sendTime = 0;//发送的时间
        int retry = 0;//重试次数
        boolean isBack = false;//是否需要回复
        //接收
        int command = -1;
        int key = -1;
        boolean suc = false;
        Map<String,Object> param = null;
    }

    //写操作的回调
    public interface Callback{
        //写入返回值
        void back(int err);
    }


    //所有实例,用于分发蓝牙开关状态的变化
    protected static ArrayList<BlueToothBase> mBluetooths = new ArrayList<>();

    //蓝牙开关状态的监听
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final STATE_OFF and STATE_ON states reach the instances; the two turning
            // states are just logged. An intent without EXTRA_STATE reads as 0, which matches no
            // case and is ignored. Each loop walks a copy of mBluetooths, so a handler may add or
            // remove instances without breaking the iteration.
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())){
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0)){
                    case BluetoothAdapter.STATE_OFF:
                        LogUtil.d(TAG,"onReceive---------STATE_OFF");
                        for(BlueToothBase base : new ArrayList<>(mBluetooths)){
                            base.OnBluetoothStateChange(false);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtil.d(TAG,"onReceive---------STATE_TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtil.d(TAG,"onReceive---------STATE_ON");
                        for(BlueToothBase base : new ArrayList<>(mBluetooths)){
                            base.OnBluetoothStateChange(true);
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtil.d(TAG,"onReceive---------STATE_TURNING_OFF");
                        break;
                }
            }
        }
    };


    /**
     * Shared by all instances. SetContext is the only place in this class that changes it.
     */
    protected static Context mContext;
    /**
     * Keeps the receiver registered on exactly one context. The same context returns early, so the
     * receiver is never registered twice. A new context first unregisters from the old one.
     * Passing null only unregisters and clears. Init reads mContext at the moment it runs, so the
     * context set here must already be in place.
     */
    public static void SetContext(Context cm){
        if(mContext == cm)return;
        if(mContext != null) mContext.unregisterReceiver(receiver);
        mContext = cm;
        if(mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mContext.registerReceiver(receiver, filter);
        }

    }
    //管理器
    protected BlueToothInstance mBlueToothInstance;

    //扫描到的设备信息
    public static class LeDeviceInfo{
        public BluetoothDevice mDevice;
        public ScanRecordUtil scanRecord;
        //更新时间
        public long updateTime;
        public int rssi;
    }

    //事件监听
    public static class Listener{
        /**
         * All callbacks default to empty bodies, so a subclass overrides only the events it needs.
         */
        public void OnStartSacn(){}//开始搜索
        public void OnStopScan(){}//搜索完成了
        public void OnFindDevice(LeDeviceInfo info){}//发现设备
        public void OnConnectComplete(int err){}//连接完成了
        public void OnDisconnect(){}//断开连接
        public void OnBluetoothEnable(boolean enable){}


    }
    /**
     * Listeners are keyed by a string the caller chooses, with one listener per key. They keep the
     * order they were added in, so a disconnect reaches the logic classes (added at init) before
     * the screens that read their login state.
     */
    protected Map<String,Listener> mListeners = new LinkedHashMap<>();
    public void OnSaveState(){}
    public void OnLoadState(){}
    protected BlueToothBase(){}
    /**
     * Creates the manager from this instance and the static mContext as it stands right now. A
     * later SetContext never rebuilds it, because SetContext does not touch mBlueToothInstance.
     */
    protected void Init(){
        mBlueToothInstance = new BlueToothInstance(this,mContext);

    }
    /**
     * A repeated key or listener is only logged. put then replaces whatever was stored under the
     * key, and the same listener under a new key is stored again, so one listener can end up under
     * several keys.
     */
    public void AddListener(Listener listener,String key){
        if(mListeners.containsKey(key) || mListeners.containsValue(listener)){
            LogUtil.w(TAG,"Login Listener repeat:" + key);
        }
        mListeners.put(key,listener);
    }
    /**
     * Removes every key mapped to this exact instance, compared by identity. It goes through the
     * iterator's remove, so the map is never modified underneath a live for-each.
     */
    public void RemoveListener(Listener listener){
        for(Iterator<Map.Entry<String, Listener>> iterator = mListeners.entrySet().iterator(); iterator.hasNext();){
            Map.Entry<String, Listener> entry = iterator.next();
            if(entry.getValue() == listener){
                iterator.remove();
            }
        }
    }

    private static Typeface mTypeface;
    /**
     * These hooks are no-ops by default; OnServicesDiscovered reports true unless a subclass
     * overrides it.
     */
    public boolean OnServicesDiscovered(boolean send){return true;}
    public LeDeviceInfo GetConnectDevice(){return null;}
    public boolean DeviceIsConnect(){return false;}
    public void ConnectDevice(LeDeviceInfo info){}
    public void DisconnectDevice(){}
    //从广播数据中按tag取出十六进制字符串,每段为 3bit tag + 5bit 长度 + 数据
    public String getTag(byte[] data,int tag){
        // Walks the data record by record. On a tag mismatch, index skips the header byte plus its
        // data bytes to reach the next header. Example: with data = [h, 0x0A, 0x1B, 0x2C, ...],
        // where h reads as tag 2 and length 3, getTag(data, 2) returns "0A1B2C". Bytes past the
        // array end are dropped, so a truncated record gives a shorter string. Null input or no
        // matching tag gives "".
        if(data == null)return "";
        int index = 0;
        while(index < data.length){
            // index counts bytes, so index * 8 is the bit position of the header. The length field
            // is read 3 bits further on, right after the tag.
            int recordTag = BitUtil.readInt3(data,index * 8);
            int recordLength = BitUtil.readInt5(data,index * 8 + 3);
            index++;
            if(recordTag == tag){
                String str = "";
                for(int i = 0;i < recordLength;i++){
                    if(index + i >= data.length)break;
                    str += String.format("%02X",data[index + i]);
                }
                return str;
            }
            index += recordLength;
        }
        return "";
    }
    /**
     * Joins the two tagged hex strings taken from the scan record's special data. With mac "A1B2"
     * and mac2 "C3" the result is "A1B2-C3". Without a mac2 record the result is mac alone, which
     * may be empty. A null record or config gives "".
     */
    public String getMac(ScanRecordUtil record,BluetoothDeviceData config){
        if(config == null || record == null)return "";
        String mac = getTag(record.getSpeData(),config.macTagId);
        String mac2 = getTag(record.getSpeData(),config.mac2TagId);
        if(!"".equals(mac2)){
            mac = mac + "-" + mac2;
        }
        return mac;
    }
    public void OnFindDeviced(BluetoothDevice dev,int rssi,byte[] scanRecord){}

    public void OnStartScan(){}//开始搜索了

    public void OnStopScan(){}//搜索完成了

    public void OnDisconnect(){}

    public void OnBluetoothStateChange(boolean enable){}

    public void OnWrite(int sequenceId){}

    public void Notify(BluetoothGattCharacteristic characteristic){}


    /**
     * Finds the field list for command and key, then decodes from bit position startbyte and
     * returns the position after the last field read. An unknown command marks res isSuc false. An
     * unknown key returns startbyte unchanged without touching res. The readers below only ever
     * put false into res.
     */
    protected int ReadParams(int command,int key,byte[] send,int startbyte,Map<String,Object> param,Map<String,Boolean> res){
        Map map = BaseProto.Protos.get(command);
        if(map == null){
            res.put("isSuc",false);
            return startbyte;
        }
        ArrayList<BaseProto.ParamType> data = (ArrayList<BaseProto.ParamType>) map.get(key);
        if(data == null){
            return startbyte;
        }
        startbyte = ReadParamMap(send,startbyte,param,data,res);
        return startbyte;
    }

    /**
     * 从byte格式中取出参数
     * @param startbyte 参数位置(第几个bit)
     */
    protected int ReadParamMap(byte[] send,int startbyte,Map<String,Object> param,ArrayList<BaseProto.ParamType> map,Map<String,Boolean> res){
        // Decodes fields in schema order. A non-array field is read once. An array field keeps
        // reading elements until the buffer runs out, so it takes everything left and any later
        // field finds no room. Example: an array of code 7, 8 bits each, starting at bit 8 of a
        // 4-byte buffer reads three elements and stops at bit 32.
        for(int i = 0;i < map.size();i++){
            BaseProto.ParamType type = map.get(i);
            if(type.isarr){
                ArrayList<Object> list = new ArrayList<>();
                // Besides running out of bits, the loop also ends when an element does not advance
                // the position, as with an unrecognized code; without that check the loop would
                // never exit.
                while(send.length * 8 > startbyte){
                    int newpos = ReadParamArr(send,startbyte,list,type,res);
                    //剩余数据不足一个元素,停止读取
                    if(newpos == startbyte)break;
                    startbyte = newpos;
                }
                param.put(type.name,list);
            }else {
                startbyte = ReadParam(send,startbyte,param,type,res);
            }
        }
        return startbyte;
    }

    protected int ReadParam(byte[] send,int startbyte,Map<String,Object> param,BaseProto.ParamType type,Map<String,Boolean> res){
        // Positions here count bits. The field's width from GetDataSize must fit in what is left
        // of the buffer; otherwise nothing is stored and the position stays where it was.
        if(startbyte + GetDataSize(type.type,type.map) > send.length * 8){
            //太长了,不行后面都读不了了
            res.put("isSuc",false);
            return startbyte;
        }
        // Codes 0 through 19 are integers of code+1 bits. Codes 24 and 31 take 24 and 32 bits, 40
        // and 41 take 7 and 8 bits, and 50 takes 32 whole bytes. Code 100 takes the rest of the
        // buffer, and 99999 is a nested field list. Any other code stores nothing and leaves the
        // position unchanged.
        switch (type.type){
            case 0:
                param.put(type.name,BitUtil.readBoolean(send,startbyte));
                startbyte += 1;
                break;
            case 1:
                param.put(type.name,BitUtil.readInt2(send,startbyte));
                startbyte += 2;
                break;
            case 2:
                param.put(type.name,BitUtil.readInt3(send,startbyte));
                startbyte += 3;
                break;
            case 3:
                param.put(type.name,BitUtil.readInt4(send,startbyte));
                startbyte += 4;
                break;
            case 4:
                param.put(type.name,BitUtil.readInt5(send,startbyte));
                startbyte += 5;
                break;
            case 5:
                param.put(type.name,BitUtil.readInt6(send,startbyte));
                startbyte += 6;
                break;
            case 6:
                param.put(type.name,BitUtil.readInt7(send,startbyte));
                startbyte += 7;
                break;
            case 7:
                param.put(type.name,BitUtil.readInt8(send,startbyte));
                startbyte += 8;
                break;
            case 8:
                param.put(type.name,BitUtil.readInt9(send,startbyte));
                startbyte += 9;
                break;
            case 9:
                param.put(type.name,BitUtil.readInt10(send,startbyte));
                startbyte += 10;
                break;
            case 10:
                param.put(type.name,BitUtil.readInt11(send,startbyte));
                startbyte += 11;
                break;
            case 11:
                param.put(type.name,BitUtil.readInt12(send,startbyte));
                startbyte += 12;
                break;
            case 12:
                param.put(type.name,BitUtil.readInt13(send,startbyte));
                startbyte += 13;
                break;
            case 13:
                param.put(type.name,BitUtil.readInt14(send,startbyte));
                startbyte += 14;
                break;
            case 14:
                param.put(type.name,BitUtil.readInt15(send,startbyte));
                startbyte += 15;
                break;
            case 15:
                param.put(type.name,BitUtil.readInt16(send,startbyte));
                startbyte += 16;
                break;
            case 16:
                param.put(type.name,BitUtil.readInt17(send,startbyte));
                startbyte += 17;
                break;
            case 17:
                param.put(type.name,BitUtil.readInt18(send,startbyte));
                startbyte += 18;
                break;
            case 18:
                param.put(type.name,BitUtil.readInt19(send,startbyte));
                startbyte += 19;
                break;
            case 19:
                param.put(type.name,BitUtil.readInt20(send,startbyte));
                startbyte += 20;
                break;
            case 24:
                param.put(type.name,BitUtil.readInt24(send,startbyte));
                startbyte += 24;
                break;
            case 31:
                param.put(type.name,BitUtil.readInt32(send,startbyte));
                startbyte += 32;
                break;
            case 40:
                param.put(type.name,BitUtil.readBit7(send,startbyte));
                startbyte += 7;
                break;
            case 41:
                param.put(type.name,BitUtil.readBit(send,startbyte,8));
                startbyte += 8;
                break;
            case 50:
                param.put(type.name,BitUtil.readByte32(send,startbyte));
                startbyte += 32 * 8;
                break;
            case 100:
                // Takes every byte from the next byte boundary to the end of the buffer. Example:
                // at bit 13 of a 10-byte buffer, ceil(13 / 8.0) = 2, so dataSize is 8 and the
                // position moves to 13 + 64 = 77. GetDataSize gives 0 for this code, so the fit
                // check above never blocks it.
                int dataSize = send.length - (int)Math.ceil(startbyte / 8.0f);
                param.put(type.name,BitUtil.readByte(send,startbyte,dataSize));
                startbyte += dataSize * 8;
                break;
            case 99999:
                // Nested fields decode into their own map but share res, so a shortfall inside the
                // nested list still marks the whole read as failed.
                Map<String,Object> subDataMap = new HashMap<>();
                startbyte = ReadParamMap(send,startbyte,subDataMap,type.map,res);
                param.put(type.name,subDataMap);
                break;
        }
        return startbyte;
    }

    /**
     * 读取数组参数中的一个元素
     * @param startbyte 第几个bit开始读取
     * @param param 读取的目标
     */
    protected int ReadParamArr(byte[] send,int startbyte,ArrayList<Object> param,BaseProto.ParamType type,Map<String,Boolean> res){
        // Same layout and fit check as ReadParam, but each value is appended to the list instead
        // of stored by name. Returning the position unchanged is the signal ReadParamMap uses to
        // stop reading the array.
        if(startbyte + GetDataSize(type.type,type.map) > send.length * 8){
            //太长了,不行后面都读不了了
            res.put("isSuc",false);
            return startbyte;
        }
        switch (type.type){
            case 0:
                param.add(BitUtil.readBoolean(send,startbyte));
                startbyte += 1;
                break;
            case 1:
                param.add(BitUtil.readInt2(send,startbyte));
                startbyte += 2;
                break;
            case 2:
                param.add(BitUtil.readInt3(send,startbyte));
                startbyte += 3;
                break;
            case 3:
                param.add(BitUtil.readInt4(send,startbyte));
                startbyte += 4;
                break;
            case 4:
                param.add(BitUtil.readInt5(send,startbyte));
                startbyte += 5;
                break;
            case 5:
                param.add(BitUtil.readInt6(send,startbyte));
                startbyte += 6;
                break;
            case 6:
                param.add(BitUtil.readInt7(send,startbyte));
                startbyte += 7;
                break;
            case 7:
                param.add(BitUtil.readInt8(send,startbyte));
                startbyte += 8;
                break;
            case 8:
                param.add(BitUtil.readInt9(send,startbyte));
                startbyte += 9;
                break;
            case 9:
                param.add(BitUtil.readInt10(send,startbyte));
                startbyte += 10;
                break;
            case 10:
                param.add(BitUtil.readInt11(send,startbyte));
                startbyte += 11;
                break;
            case 11:
                param.add(BitUtil.readInt12(send,startbyte));
                startbyte += 12;
                break;
            case 12:
                param.add(BitUtil.readInt13(send,startbyte));
                startbyte += 13;
                break;
            case 13:
                param.add(BitUtil.readInt14(send,startbyte));
                startbyte += 14;
                break;
            case 14:
                param.add(BitUtil.readInt15(send,startbyte));
                startbyte += 15;
                break;
            case 15:
                param.add(BitUtil.readInt16(send,startbyte));
                startbyte += 16;
                break;
            case 16:
                param.add(BitUtil.readInt17(send,startbyte));
                startbyte += 17;
                break;
            case 17:
                param.add(BitUtil.readInt18(send,startbyte));
                startbyte += 18;
                break;
            case 18:
                param.add(BitUtil.readInt19(send,startbyte));
                startbyte += 19;
                break;
            case 19:
                param.add(BitUtil.readInt20(send,startbyte));
                startbyte += 20;
                break;
            case 24:
                param.add(BitUtil.readInt24(send,startbyte));
                startbyte += 24;
                break;
            case 31:
                param.add(BitUtil.readInt32(send,startbyte));
                startbyte += 32;
                break;
            case 40:
                param.add(BitUtil.readBit7(send,startbyte));
                startbyte += 7;
                break;
            case 41:
                param.add(BitUtil.readBit(send,startbyte,8));
                startbyte += 8;
                break;
            case 50:
                param.add(BitUtil.readByte32(send,startbyte));
                startbyte += 32 * 8;
                break;
            case 100:
                // Uses the same rest-of-buffer rule as ReadParam. When the position sits inside
                // the last byte, for example bit 77 of a 10-byte buffer, dataSize is 0, the
                // position does not move and the array loop ends.
                int dataSize = send.length - (int)Math.ceil(startbyte / 8.0f);
                param.add(BitUtil.readByte(send,startbyte,dataSize));
                startbyte += dataSize * 8;
                break;
            case 99999:
                Map<String,Object> subDataMap = new HashMap<>();
                startbyte = ReadParamMap(send,startbyte,subDataMap,type.map,res);
                param.add(subDataMap);
                break;
        }
        return startbyte;
    }

    /**
     * Encodes fields in schema order as the inverse of ReadParamMap and returns the bit position
     * after the last write. It stops as soon as the position reaches the buffer end. An array
     * field must map to an ArrayList, whose elements are written one by one with the same type; a
     * missing list throws NullPointerException in the for-each.
     */
    protected int ParamMapToByte(Map<String,Object> send, ArrayList<BaseProto.ParamType> types,byte[]data,int startbyte){
        for(BaseProto.ParamType type:types){
            if(!type.isarr){
                startbyte = ParamToByte(send.get(type.name),type,data,startbyte);
                if(startbyte >= data.length * 8)return startbyte;
            }
            else{
                ArrayList<Object> arr = (ArrayList<Object>) send.get(type.name);
                for(Object obj:arr){
                    startbyte = ParamToByte(obj,type,data,startbyte);
                    if(startbyte >= data.length * 8)return startbyte;
                }
            }
        }
        return startbyte;
    }

    protected int ParamToByte(Object value, BaseProto.ParamType type, byte[]data, int startbyte){
        // A field that does not fit is skipped: nothing is written and the position comes back
        // unchanged, so ParamMapToByte tries the next field at the same position.
        if(startbyte + GetDataSize(type.type,type.map) > data.length * 8){
            //太长了,不行后面都读不了了
            return startbyte;
        }
        // Casts follow the same code table as ReadParam: Boolean for 0, Integer for the integer
        // codes, byte[] for 40, 41, 50 and 100, and a Map for 99999. A value of another type
        // throws ClassCastException, and a null boolean or int value throws on unboxing. Each
        // write's return value becomes the new position.
        switch (type.type){
            case 0:
                startbyte = BitUtil.writeBoolean(data,startbyte,(boolean) value);
                break;
            case 1:
                startbyte = BitUtil.writeInt2(data,startbyte,(int) value);
                break;
            case 2:
                startbyte = BitUtil.writeInt3(data,startbyte,(int) value);
                break;
            case 3:
                startbyte = BitUtil.writeInt4(data,startbyte,(int) value);
                break;
            case 4:
                startbyte = BitUtil.writeInt5(data,startbyte,(int) value);
                break;
            case 5:
                startbyte = BitUtil.writeInt6(data,startbyte,(int) value);
                break;
            case 6:
                startbyte = BitUtil.writeInt7(data,startbyte,(int) value);
                break;
            case 7:
                startbyte = BitUtil.writeInt8(data,startbyte,(int) value);
                break;
            case 8:
                startbyte = BitUtil.writeInt9(data,startbyte,(int) value);
                break;
            case 9:
                startbyte = BitUtil.writeInt10(data,startbyte,(int) value);
                break;
            case 10:
                startbyte = BitUtil.writeInt11(data,startbyte,(int) value);
                break;
            case 11:
                startbyte = BitUtil.writeInt12(data,startbyte,(int) value);
                break;
            case 12:
                startbyte = BitUtil.writeInt13(data,startbyte,(int) value);
                break;
            case 13:
                startbyte = BitUtil.writeInt14(data,startbyte,(int) value);
                break;
            case 14:
                startbyte = BitUtil.writeInt15(data,startbyte,(int) value);
                break;
            case 15:
                startbyte = BitUtil.writeInt16(data,startbyte,(int) value);
                break;
            case 16:
                startbyte = BitUtil.writeInt17(data,startbyte,(int) value);
                break;
            case 17:
                startbyte = BitUtil.writeInt18(data,startbyte,(int) value);
                break;
            case 18:
                startbyte = BitUtil.writeInt19(data,startbyte,(int) value);
                break;
            case 19:
                startbyte = BitUtil.writeInt20(data,startbyte,(int) value);
                break;
            case 24:
                startbyte = BitUtil.writeInt24(data,startbyte,(int) value);
                break;
            case 31:
                startbyte = BitUtil.writeInt32(data,startbyte,(int) value);
                break;
            case 40:
                startbyte = BitUtil.writeBit7(data,startbyte,(byte[]) value);
                break;
            case 41:
                startbyte = BitUtil.writeBit(data,startbyte,(byte[]) value,8);
                break;
            case 50:
                startbyte = BitUtil.writeByte32(data,startbyte,(byte[]) value);
                break;
            case 100:
                byte[] vlist = (byte[]) value;
                // Writes at most the bytes left after rounding the position up to a byte boundary.
                // Example: 12 value bytes at bit 16 of a 10-byte buffer leave 10 - 2 = 8 bytes, so
                // only the first 8 bytes are written.
                startbyte = BitUtil.writeByte(data,startbyte,vlist,(int)(vlist.length>data.length - Math.ceil(startbyte / 8.0f)?data.length - Math.ceil(startbyte / 8.0f):vlist.length));
                break;
            case 99999:
                startbyte = ParamMapToByte((Map<String,Object>) value,type.map,data,startbyte);
                break;
        }
        return startbyte;
    }

    /**
     * Returns the bit width of one field and is used by every fit check. Code 99999 sums its
     * children recursively, counting each child once whatever its isarr flag. Code 100 and
     * unrecognized codes give 0. Example: a nested list of codes 0 and 7 gives 1 + 8 = 9.
     */
    protected int GetDataSize(int type, ArrayList<BaseProto.ParamType> map){
        int size = 0;
        switch (type){
            case 0:
                size += 1;
                break;
            case 1:
                size += 2;
                break;
            case 2:
                size += 3;
                break;
            case 3:
                size += 4;
                break;
            case 4:
                size += 5;
                break;
            case 5:
                size += 6;
                break;
            case 6:
                size += 7;
                break;
            case 7:
                size += 8;
                break;
            case 8:
                size += 9;
                break;
            case 9:
                size += 10;
                break;
            case 10:
                size += 11;
                break;
            case 11:
                size += 12;
                break;
            case 12:
                size += 13;
                break;
            case 13:
                size += 14;
                break;
            case 14:
                size += 15;
                break;
            case 15:
                size += 16;
                break;
            case 16:
                size += 17;
                break;
            case 17:
                size += 18;
                break;
            case 18:
                size += 19;
                break;
            case 19:
                size += 20;
                break;
            case 24:
                size += 24;
                break;
            case 31:
                size += 32;
                break;
            case 40:
                size += 7;
                break;
            case 41:
                size += 8;
                break;
            case 50:
                size += 32 * 8;
                break;
            case 99999:
                for(BaseProto.ParamType t:map){
                    size += GetDataSize(t.type,t.map);
                }
                break;
        }
        return size;
    }
    /**
     * Puts one entry per schema field into param and uses defaults for anything absent: false for
     * code 0, 0 for the integer codes, a byte array for 40, 41, 50 and 100, "" for 99998, and a
     * recursively filled map for 99999. Unrecognized codes add no key.
     */
    protected static void JsonToParam(Map<String,Object> param,ArrayList<BaseProto.ParamType> map,JSONObject json){
        for(BaseProto.ParamType data:map) {
            switch (data.type) {
                case 0:
                    param.put(data.name, json.optBoolean(data.name, false));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 24:
                case 31:
                    param.put(data.name, json.optInt(data.name, 0));
                    break;
                case 40:
                case 41:
                case 50:
                case 100:
                    JSONArray array = json.optJSONArray(data.name);
                    if (array == null) array = new JSONArray();
                    int size = array.length();
                    // Each element keeps only its low 8 bits, so 256 becomes 0, and a non-numeric
                    // entry reads as 0 through optInt. A missing array gives a zero-length byte
                    // array.
                    byte[] list = new byte[size];
                    for (int k = 0; k < size; k++) {
                        list[k] = (byte) array.optInt(k);
                    }
                    param.put(data.name, list);
                    break;
                case 99998:
                    param.put(data.name, json.optString(data.name, ""));
                    break;
                case 99999:
                    ArrayList<BaseProto.ParamType> subData = data.map;
                    Map<String, Object> subDataMap = new HashMap<>();
                    // A missing value, or one that is not a JSON object, becomes an empty object,
                    // so the nested fields still get their defaults instead of being left out.
                    JSONObject orderData = json.optJSONObject(data.name);
                    if (orderData == null) {
                        orderData = new JSONObject();
                    }
                    JsonToParam(subDataMap, subData, orderData);
                    param.put(data.name, subDataMap);
                    break;
            }
        }
    }
}
