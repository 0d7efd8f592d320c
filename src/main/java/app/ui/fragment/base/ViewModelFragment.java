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
 * A superclass of the concrete subclass must carry a ViewModel class as a type argument; it is
 * found by reflection in onCreate.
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
        // Walks up from the runtime class to the first parameterized superclass that names a
        // ViewModel class; type variables and plain superclasses are skipped.
        Class<?> cls = getClass();
        while (viewModel == null && cls != null) {
            Type type = cls.getGenericSuperclass();
            cls = cls.getSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            for(Type item : arguments) {
                if (!(item instanceof Class)) {
                    continue;
                }
                Class<?> vm = (Class<?>) item;
                // If several type arguments are ViewModels, the last one wins.
                if (ViewModel.class.isAssignableFrom(vm)) {
                    //noinspection unchecked
                    viewModel = new ViewModelProvider(this).get((Class<VM>) vm);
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
