/*
 * Keeps a command number and a table of listeners keyed by integer id, and passes each received
 * data map to the listener registered under its key.
 */
package com.ixtetec.bluetooth;

import java.util.HashMap;
import java.util.Map;

//蓝牙底层指令通用模块
abstract public class BTBase {

    //蓝牙监听事件，继承可重写该模块
    public static class Listener {
        public void OnListen(Map<String, Object> objects) {
        }
    }

    public BTBase(int command){
        mCommand = command;
    }

    //设置监听事件
    public void SetListener(int id, Listener listener) {
        // A second call with the same id replaces the earlier listener.
        mListeners.put(id, listener);
    }

    public void RemoveListener(int id) {
        mListeners.remove(id);
    }

    //处理蓝牙返回数据
    public void Receive(int key, Map<String, Object> datas) {
        // Data for a key with no registered listener is dropped silently.
        if (mListeners.containsKey(key)) {
            Listener listener = mListeners.get(key);
            listener.OnListen(datas);
        }
    }

    protected final String TAG = "========" + getClass().getSimpleName();
    private final Map<Integer, Listener> mListeners = new HashMap<Integer, Listener>();//蓝牙监听事件列表
    protected int mCommand;

}
