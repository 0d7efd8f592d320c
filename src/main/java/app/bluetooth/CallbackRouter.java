/*
 * Routes events by integer command code: addCallback keeps one Listener per code, replacing any
 * earlier one, and dispatch hands the data map to that code's listener, doing nothing for
 * unregistered codes.
 */
package app.bluetooth;

import java.util.HashMap;
import java.util.Map;

/*
 * 事件派发器：
 * 负责将回调按照编号分发给对应
 * 的 Listener 处理
 */
public abstract class CallbackRouter {

    // 回调容器（CMD -> Listener）
    public final Map<Integer, Listener> callbacks =
            new HashMap<>();

    // 当前路由类型
    public int type;

    // 日志TAG
    public final String logTag =
            "========" + getClass().getSimpleName();

    public CallbackRouter(int type) {
        this.type = type;
    }

    /*
     * 注册回调
     */
    public void addCallback(int cmd, Listener listener) {

        callbacks.put(cmd, listener);
    }

    /*
     * 派发回调
     */
    public void dispatch(int cmd,
                         Map<String, Object> data) {

        if (callbacks.containsKey(cmd)) {

            callbacks.get(cmd).onEvent(data);
        }
    }

    /*
     * 回调监听
     */
    public static class Listener {

        /**
         * Does nothing by default; callers override it to handle the event.
         */
        public void onEvent(Map<String, Object> params) {}
    }
}
