/*
 * Builds bind, login, unbind and related account requests for the handring, and passes each one to
 * BlueToothHandring's Request with a callback. Every request carries this object's command (3 for
 * the shared instance) plus a key for the action. Most of them also send an id or code as a byte
 * array. Bind and login each keep a pending flag, so a second call made before the device answers
 * is dropped. The flag is cleared inside the wrapped callback, before the caller's callback runs.
 */
package com.ixtetec.bluetooth.handring;

import com.ixtetec.bluetooth.BTBase;
import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.proto.BindProto;
import com.ixtetec.framework.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class BTBind extends BTBase{

    //静态单例
    private static BTBind mInstance = null;

    /**
     * Creates the shared instance on first use with command 3, the same number BTMgr registers it
     * under for routing replies.
     */
    public static BTBind GetInstance() {
        if (mInstance == null) {
            mInstance = new BTBind(BindProto.COMMAND);
        }
        return mInstance;
    }

    /**
     * True from the moment a bind request is sent until its callback fires. While it is true,
     * SendBind returns at once and that caller's callback is never called.
     */
    private boolean mIsBinding = false;
    private boolean mIsLogining = false;

    public BTBind(int command){
        super(command);
    }


    public void SendBind(final String id, final BlueToothBase.Callback callback) {
        LogUtil.d(TAG, "SendBind: " + id);
        if (mIsBinding) {
            return;
        }

        mIsBinding = true;
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.BIND;
        Map<String, Object> params = new HashMap<>();
        // The id is sent as raw bytes in the platform default charset, not as a String, so id must
        // not be null.
        params.put("id", id.getBytes());

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                mIsBinding = false;
                if (callback != null) {
                    callback.back(code);
                }
            }
        });
    }

    public void SendLogin(final String id, final BlueToothBase.Callback callback) {
        LogUtil.d(TAG, "SendLogin: " + id);
        if (mIsLogining) {
            return;
        }

        mIsLogining = true;
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.LOGIN;
        Map<String, Object> params = new HashMap<>();
        params.put("id", id.getBytes());
        data.params = params;
        BlueToothHandring.GetInstance().Request(data, new BlueToothBase.Callback() {
            @Override
            public void back(int code) {
                mIsLogining = false;
                if (callback != null) {
                    callback.back(code);
                }
            }
        });
    }

    public void SendUnbind(BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.UNBIND;

        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendOutBind(String id, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.OUTBIND;

        Map<String, Object> params = new HashMap<>();
        params.put("id", id.getBytes());

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    public void SendOutBindCheck(String code, BlueToothBase.Callback callback) {
        BlueToothBase.BlueToothData data = new BlueToothBase.BlueToothData();
        data.command = mCommand;
        data.key = BindProto.KEYS.OUTBIND_CHECK;
        Map<String, Object> params = new HashMap<>();
        params.put("code", code.getBytes());

        data.params = params;
        BlueToothHandring.GetInstance().Request(data, callback);
    }

    
}
