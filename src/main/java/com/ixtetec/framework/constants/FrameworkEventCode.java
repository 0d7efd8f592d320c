/*
 * Negative codes for framework-level events, assigned in declaration order as the static fields
 * initialize.
 */
package com.ixtetec.framework.constants;

public class FrameworkEventCode {
    /**
     * Each constant takes the current value and then decrements it: foreground is -1, background
     * -2, up to configuration change at -7, which leaves code at -8.
     */
    public static int code = -1;

    /**
     * 进入前台
     */
    public final static int EVENT_ENTER_FOREGROUND = code--;

    /**
     * 进入后台
     */
    public final static int EVENT_ENTER_BACKGROUND = code--;

    /**
     * 网络状态改变
     */
    public final static int EVENT_NETWORK_CHANGE = code--;

    /**
     * APP崩溃
     */
    public final static int EVENT_APP_CRASH = code--;

    /**
     * POSS回话失效
     */
    public final static int EVENT_OSS_TOKEN_INVALID = code--;

    /**
     * IM推送消息通知事件
     */
    public final static int EVENT_PUSH_MSG_NOTIFY = code--;
    /**
     * 配置改变
     */
    public final static int EVENT_CONFIGURATION_CHANGED = code--;
}
