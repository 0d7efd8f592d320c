/*
 * Sends bind and unbind requests under command 3 through the BlueToothRunSprite singleton, which
 * returns a result code to the caller's callback. The single instance from GetInstance keeps a
 * binding flag, so only one bind is pending at a time.
 */
package com.ixtetec.bluetooth.runspirit;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothRunSprite;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BTRSBind extends BTBase {

    public BTRSBind(int command) {
        super(command);
    }

    private static BTRSBind mInstance = null;

    public static BTRSBind GetInstance(){
        if (mInstance == null){
            mInstance = new BTRSBind(BindProto.COMMAND);
        }

        return mInstance;
    }

    private boolean mIsLogining = false;
    private boolean mIsBinding = false;
    public void SendBind(String id, final BlueToothBase.Callback callback){
        LogUtil.d(TAG, "SendBind: " + id);
        // A second bind while one is pending returns at once, and its callback is never called.
        if (mIsBinding){
            return;
        }

        mIsBinding = true;
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = BindProto.KEYS.BIND;

        Map<String, Object> params = new HashMap<>();
        // The id travels as a byte array under "id", encoded with the platform default charset.
        byte[] bID = id.getBytes();
        params.put("id", bID);
        btData.params = params;

        BlueToothRunSprite.GetInstance().Request(btData, new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                // Cleared before forwarding, so the caller's callback may start another bind.
                mIsBinding = false;
                if (callback != null) {
                    callback.back(code);
                }
            }
        });
    }

    public void SendUnbind(BlueToothBase.Callback callback){
        BlueToothBase.BlueToothData btData = new BlueToothBase.BlueToothData();
        btData.command = mCommand;
        btData.key = BindProto.KEYS.UNBIND;
        BlueToothRunSprite.GetInstance().Request(btData, callback);
    }
}
