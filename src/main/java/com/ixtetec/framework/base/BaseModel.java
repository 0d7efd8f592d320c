/*
 * Base for model classes that register on EventBus as soon as they are constructed. The empty
 * receiveEvent subscriber keeps registration valid for subclasses with no handlers. reset clears
 * the SharedPreferences file named after the concrete class's full name; the save, load and
 * static-data hooks do nothing by default.
 */
package com.ixtetec.framework.base;

import com.ixtetec.framework.event.Event;
import com.ixtetec.framework.event.EventBusUtil;
import com.ixtetec.framework.utils.ContextUtil;
import com.ixtetec.framework.utils.SharedPreUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseModel {
    protected final String TAG = getClass().getSimpleName();
    public final String spName = getClass().getName();

    public BaseModel() {
        EventBusUtil.register(this);
    }

    public void reset() {
        SharedPreUtil.cleanAll(ContextUtil.get(), spName);
    }

    public void onSaveState() {

    }

    public void onLoadState() {

    }

    public void loadStaticData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Event event) {
        // do nothing
    }
}
