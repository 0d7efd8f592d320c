package app.ui.fragment.base;

import app.cells.viewmodel.BaseViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The concrete subclass's direct superclass must carry a ViewModel type argument; it is found by
 * reflection in onCreate.
 */
public abstract class ViewModelFragment<B extends ViewDataBinding, VM extends BaseViewModel> extends DataBindingFragment<B> {
    public VM viewModel;

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the runtime class's direct superclass; if it is not parameterized, the cast
        // below throws.
        Type type = getClass().getGenericSuperclass();
        if (type != null) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            for(Type item : arguments) {
                Class<?> vm = (Class<?>) item;
                // If several type arguments are ViewModels, the last one wins.
                if (ViewModel.class.isAssignableFrom(vm)) {
                    //noinspection unchecked
                    viewModel = (VM) new ViewModelProvider(this).get((Class<VM>) vm);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onViewBound runs inside this super call, before initArguments.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        viewModel.initArguments(getArguments());
        // LiveData replays its last value, so a recreated view with state already true pops again.
        viewModel.getStateLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                popFragment();
            }
        });
        return view;
    }

}
