/*
 * Uses the same routing scheme as RequestRouter but over a separate table for the request classes
 * that send through JumpRopeService, registered under ids 1, 2, 3 and 11.
 */
package app.protocol.legacy;

import app.bluetooth.CallbackRouter;

import java.util.HashMap;
import java.util.Map;

public abstract class LegacyRequestRouter {

    public static Map<Integer, CallbackRouter> handlers = new HashMap<>();

    public static void registerAll() {
        handlers.put(2, ProfileRequests.getInstance());
        handlers.put(1, StatusRequests.getInstance());
        handlers.put(3, SessionBinder.getInstance());
        handlers.put(11, QueryRequests.getInstance());
    }

    /**
     * An unregistered id, or a call made before registerAll, ends in a NullPointerException that
     * is caught and printed.
     */
    public static void dispatch(int handlerId, int command, Map<String, Object> params) {
        try {
            handlers.get(handlerId).dispatch(command, params);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

}
