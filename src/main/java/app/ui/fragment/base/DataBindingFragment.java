/*
 * Inflates the layout named by getLayoutId through DataBinding and stores the binding and its root
 * view. It then calls onViewBound before returning the root, so subclasses can set up their views
 * with binding already available.
 */
package app.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindingFragment<B extends ViewDataBinding> extends BaseFragment {
    public B binding;

    @LayoutRes
    public abstract int getLayoutId();

    public void onViewBound(@Nullable Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent and attachToParent false, so layout_*
        // attributes on the root element are not resolved against any container.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), null, false);
        rootView = binding.getRoot();
        onViewBound(savedInstanceState);
        return rootView;
    }
}
