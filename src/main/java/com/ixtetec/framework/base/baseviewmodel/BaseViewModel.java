/*
 * Base ViewModel that keeps a two-level registry of LiveData, keyed first by data class and then
 * by id. Views get a stream with createLiveData, and subclasses publish into it with postValue.
 * The ViewModel registers itself on the default EventBus in its constructor and unregisters in
 * onCleared, and both steps are gated by isRegisterEventBus. It also holds a finish flag and an
 * arguments Bundle, which setBundle passes to the initBundle hook.
 */
package com.ixtetec.framework.base.baseviewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.support.annotation.CallSuper;

import com.ixtetec.framework.base.BaseModelData;
import com.ixtetec.framework.event.Event;
import com.ixtetec.framework.event.EventBusUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseViewModel extends ViewModel {
    /**
     * Log标记
     */
    protected final String TAG = getClass().getSimpleName();

    protected Map<Class<?>, Map<Object, MutableLiveData<BaseModelData>>> mLiveData
            = new HashMap<Class<?>, Map<Object, MutableLiveData<BaseModelData>>>();

    /**
     * Observers see this only as read-only LiveData through getFinish; only this class and its
     * subclasses can set it.
     */
    protected final MutableLiveData<Boolean> mFinish
            = new MutableLiveData<Boolean>();
    protected Bundle bundle;

    public LiveData<Boolean> getFinish() {
        return mFinish;
    }

    /**
     * The bundle is stored before initBundle is called, so an override of initBundle can also read
     * it through getBundle.
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
        initBundle(bundle);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void initBundle(Bundle bundle) {

    }

    public BaseViewModel() {
        // 在基类的构造函数中注册EventBus
        if (isRegisterEventBus()) {
            EventBusUtil.register(this);
        }
    }

    // ======================================================
    // Public Methods

    public <T extends BaseModelData> LiveData<T> createLiveData(
            Class<T> clazz,
            Object id) {
        // Gets or creates the slot for this class and id. Repeated calls with the same pair return
        // the same instance, so several observers share one stream.
        Map<Object, MutableLiveData<BaseModelData>> liveDatas = mLiveData.get(clazz);
        if (liveDatas == null) {
            liveDatas = new HashMap<Object, MutableLiveData<BaseModelData>>();
            mLiveData.put(clazz, liveDatas);
        }

        MutableLiveData liveData = liveDatas.get(id);
        if (liveData == null) {
            liveData = new MutableLiveData<T>();
            liveDatas.put(id, liveData);
        }

        return liveData;
    }

    public void removeLiveData(LiveData<? extends BaseModelData> liveData) {
        // Entries that still have observers are kept. The lookup key comes from the current
        // value's runtime class and getId, so a LiveData with no value yet, or whose value id
        // differs from its creation id, is never removed.
        if (liveData.hasObservers()) {
            return;
        }

        BaseModelData value = liveData.getValue();
        if (value == null) {
            return;
        }

        Class<?> clazz = value.getClass();
        Map<Object, MutableLiveData<BaseModelData>> liveDatas = mLiveData.get(clazz);
        if (liveDatas == null) {
            return;
        }

        liveDatas.remove(value.getId());
    }

    // ======================================================
    // Protected Methods

    protected <T extends BaseModelData> void postValue(T data) {
        if (data == null) {
            return;
        }

        postValue(data.getId(), data);
    }

    protected <T extends BaseModelData> void postValue(
            Object id,
            T data) {
        if (data == null || id == null) {
            return;
        }

        // The lookup uses the runtime class, which must be exactly the class given to
        // createLiveData. An instance of a subclass finds no map and is dropped, as is a value for
        // an id that was never created.
        Class<?> clazz = data.getClass();
        Map<Object, MutableLiveData<BaseModelData>> liveDatas = mLiveData.get(clazz);
        if (liveDatas == null) {
            return;
        }

        MutableLiveData<BaseModelData> liveData = liveDatas.get(id);
        if (liveData == null) {
            return;
        }

        // MutableLiveData.postValue hands the value to the main thread, so this may be called from
        // any thread. If several posts arrive before it runs, observers see only the last one.
        liveData.postValue(data);
    }

    // ======================================================
    // EventBus

    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 注意， 不可缺少， 删除需将其父类中删除
     *
     * @param event 消息对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Event event) {
    }

    // ======================================================
    // LifeCycle

    @CallSuper
    @Override
    protected void onCleared() {
        // 在基类的onCleared函数中解除EventBus注册
        // 子类不需要再重复解注册了
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }

        super.onCleared();
    }
}
