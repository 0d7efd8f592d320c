/*
 * Builds requests for command 5, the key under which BaseProto.Protos registers SportProto's
 * table, and passes each one with the caller's callback to BlueToothHandring's shared instance.
 * Every Send method fills a fresh BlueToothData with the inherited mCommand and a fixed key. Where
 * the method takes a flag, it also adds an "Open" parameter. Each method returns as soon as
 * Request is called, so any result reaches the caller only through the callback.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.SportProto;

import java.util.HashMap;
import java.util.Map;

public class BTSport extends BTBase {
    /**
     * Created on the first GetInstance call with command 5. The constructor stays public, so
     * instances with other commands can still be made, but only this one is ever returned here.
     */
    private static BTSport mInstance = null;
    public static BTSport GetInstance()
    {
        if(mInstance==null)
        {
            mInstance = new BTSport(SportProto.COMMAND);
        }
        return mInstance;
    }
    public BTSport(int command) {
        super(command);
    }

    /**
     * Sends key 1 with no params; the other methods differ only in key and in whether they attach
     * a params map.
     */
    public void SendGetData(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.GET_DATA;
        BlueToothHandring.GetInstance().Request(data, callback);
    }
    public void SendOpenSync(boolean open, BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.SYNC_TODAY_SPORT;
        Map map = new HashMap();
        // The raw map holds an Integer, 1 for true and 0 for false; for example,
        // SendOpenSync(true, cb) sends key 9 with {"Open":1}.
        map.put("Open",open?1:0);
        data.params = map;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    /**
     * Keys 11 and 12 carry no params, so the pair differs only in key.
     */
    public void SendOpen9Six(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.OPEN_9SIX;
        BlueToothHandring.GetInstance().Request(data, callback);
    }
    public void SendClose9Six(BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.CLOSE_9SIX;
        BlueToothHandring.GetInstance().Request(data, callback);
    }
    /**
     * Same "Open" map as SendOpenSync, sent under key 13 instead of 9.
     */
    public void SendGetHeartRateOnce(boolean open,BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = SportProto.KEYS.GET_HEARTRATE_ONCE;
        Map map = new HashMap();
        map.put("Open",open?1:0);
        data.params = map;
        BlueToothHandring.GetInstance().Request(data, callback);
    }
    /**
     * Sent under key 20, with the same 1-or-0 "Open" entry.
     */
    public void SendGetTemperature(boolean open,BlueToothBase.Callback callback)
    {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = 20;
        Map map = new HashMap();
        map.put("Open",open?1:0);
        data.params = map;
        BlueToothHandring.GetInstance().Request(data, callback);
    }
}
