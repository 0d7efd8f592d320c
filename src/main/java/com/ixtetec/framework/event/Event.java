/*
 * Carries one event as final fields: an event code, a message code with its text, and a map of
 * named parameters.
 */
package com.ixtetec.framework.event;

import java.util.Map;

public class Event {
    public final int eventCode;
    public final int msgCode;
    public final String msg;
    public final Map<String, Object> params;

    public Event(int eventCode, int msgCode, String msg, Map<String, Object> params) {
        this.eventCode = eventCode;
        this.msgCode = msgCode;
        this.msg = msg;
        // The map is stored as passed, not copied, so later changes by the caller show through.
        this.params = params;
    }
}
