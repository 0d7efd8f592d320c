/*
 * Holds one shared table from handler id to request singleton and forwards each incoming command
 * and parameter pair to the matching handler. registerAll must run before dispatch, or every
 * lookup misses.
 */
package app.command;

import app.bluetooth.CallbackRouter;

import java.util.HashMap;
import java.util.Map;

public abstract class RequestRouter {

    public static Map<Integer, CallbackRouter> handlers = new HashMap<>();

    /**
     * Calling this again only overwrites the same entries with the same singletons.
     */
    public static void registerAll() {
        handlers.put(2, DeviceRequests.getInstance());
        handlers.put(1, StateRequests.getInstance());
        handlers.put(4, MessageRequests.getInstance());
        handlers.put(3, AccountRequests.getInstance());
        handlers.put(5, CommandSender.getInstance());
        handlers.put(7, ThresholdRequests.getInstance());
        handlers.put(11, ResourceRequests.getInstance());
        handlers.put(12, FirmwareRequests.getInstance());
    }

    /**
     * An unknown id makes get return null, and the resulting NullPointerException is caught and
     * printed, so the message is dropped. A NullPointerException thrown inside a handler's own
     * dispatch is swallowed the same way.
     */
    public static void dispatch(int handlerId, int command, Map<String, Object> params) {
        try {
            handlers.get(handlerId).dispatch(command, params);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

}
