/*
 * Base ViewModel that subscribes itself to the default EventBus when constructed and unsubscribes
 * when cleared, both only if isEventBusEnabled returns true. initArguments stores the fragment's
 * Bundle and then hands it to the onArgumentsReceived hook for subclasses.
 */
package app.cells.viewmodel;

import app.event.EventBusUtils;
import app.event.MessageEvent;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseViewModel extends ViewModel {

    /**
     * ViewModelFragment observes this value and pops its fragment whenever true is posted.
     */
    public final MutableLiveData<Boolean> stateLiveData = new MutableLiveData<>();
    public Map<Class<?>, Map<Object, MutableLiveData<?>>> liveDataCache = new HashMap<>();
    public Bundle arguments;
    public final String tag = this.getClass().getSimpleName();

    public BaseViewModel() {
        // This runs inside the constructor, so an override executes before the subclass's own
        // fields are initialized and must not depend on them.
        if (isEventBusEnabled()) {
            EventBusUtils.register(this);
        }
    }

    public LiveData<Boolean> getStateLiveData() {
        return stateLiveData;
    }

    public void initArguments(Bundle arguments) {
        this.arguments = arguments;
        onArgumentsReceived(arguments);
    }

    public void onArgumentsReceived(Bundle arguments) {
    }

    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(MessageEvent event) {
    }

    @CallSuper
    @Override
    public void onCleared() {
        // This repeats the constructor's check so that register and unregister stay paired; an
        // override whose answer changes over time would unpair them.
        if (isEventBusEnabled()) {
            EventBusUtils.unregister(this);
        }
        super.onCleared();
    }
}
