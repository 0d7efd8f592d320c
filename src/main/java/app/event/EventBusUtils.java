/*
 * Thin wrappers over the default EventBus. register prints and swallows EventBusException, such as
 * for an object with no @Subscribe methods, while unregister lets errors propagate.
 */
package app.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

public class EventBusUtils {
    public static void register(Object object) {
        try {
            EventBus.getDefault().register(object);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }
}
