/*
 * Thin static wrappers over the default greenrobot EventBus. Subscribers register and unregister
 * here, and senders post Event objects, either plain or sticky.
 */
package com.ixtetec.framework.event;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class EventBusUtil {
    /**
     * Register event bus.
     *
     * @param subscriber the subscriber
     */
    public static void register(Object subscriber){
        // A registration failure, such as a class with no @Subscribe method, is only printed, so
        // the subscriber stays unregistered and the caller is not told.
        try {
            EventBus.getDefault().register(subscriber);
        }catch (EventBusException e){
            e.printStackTrace();
        }
    }

    /**
     * Unregister event bus.
     *
     * @param subscriber the subscriber
     */
    public static void unregister( Object subscriber){
        EventBus.getDefault().unregister(subscriber);
    }


    /**
     * 发布事件.
     *
     * @param eventCode  the event code
     * @param msgCode    the msg code
     * @param msg        the msg
     * @param target the params
     */
    public static void sendEvent(int eventCode, int msgCode, String msg,
                                 Map<String, Object> target) {
        EventBus.getDefault().post(new Event(eventCode,msgCode, msg, target));
    }

    public static void sendEvent(Event event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 发布粘性事件.
     *
     * @param eventCode  the event code
     * @param msgCode    the msg code
     * @param msg        the msg
     * @param params the params
     */
    public static void sendStickyEvent(int eventCode, int msgCode, String msg,
                                       HashMap<String, Object> params) {
        // postSticky keeps the most recent event per event class. Each sticky Event therefore
        // replaces the previous one, and it is delivered to subscribers that register later with
        // sticky enabled.
        EventBus.getDefault().postSticky(new Event(eventCode,msgCode, msg, params));
    }

    public static void sendStickyEvent(Event event) {
        EventBus.getDefault().postSticky(event);
    }

}
