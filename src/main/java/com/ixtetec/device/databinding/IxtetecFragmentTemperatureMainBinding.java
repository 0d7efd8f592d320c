/*
 * Holds typed references to the views of the temperature layout and provides static ways to get
 * one. inflate builds a new tree from ixtetec_fragment_temperature_main, and bind wraps a tree that
 * already exists. Overloads without a component argument use DataBindingUtil's default component.
 * The nine final fields are set once by the protected constructor, which the subclass calls with
 * views it has already located and cast.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

public abstract class IxtetecFragmentTemperatureMainBinding extends android.databinding.ViewDataBinding {

    /**
     * Typed only as View, so callers get no widget-specific methods through this reference.
     */
    @NonNull
    public final View includeLine;
    @NonNull
    public final TextView tvMaxTemperature;
    @NonNull
    public final TextView tvMaxTemperatureTitle;
    @NonNull
    public final TextView tvMinTemperature;
    @NonNull
    public final TextView tvMinTemperatureTitle;
    @NonNull
    public final TextView tvRecently;
    @NonNull
    public final TextView tvTemperature;
    @NonNull
    public final UIHead uiHead;
    @NonNull
    public final TDViewPager viewPager;

    /**
     * Arguments must arrive in this parameter order and are stored unchanged. localFieldCount goes
     * to the superclass, and the subclass shown sets it to 0.
     */
    protected IxtetecFragmentTemperatureMainBinding(Object bindingComponent, View root, int localFieldCount
        , View includeLine
        , TextView tvMaxTemperature
        , TextView tvMaxTemperatureTitle
        , TextView tvMinTemperature
        , TextView tvMinTemperatureTitle
        , TextView tvRecently
        , TextView tvTemperature
        , UIHead uiHead
        , TDViewPager viewPager
    ) {
        super(bindingComponent, root, localFieldCount);
        this.includeLine = includeLine;
        this.tvMaxTemperature = tvMaxTemperature;
        this.tvMaxTemperatureTitle = tvMaxTemperatureTitle;
        this.tvMinTemperature = tvMinTemperature;
        this.tvMinTemperatureTitle = tvMinTemperatureTitle;
        this.tvRecently = tvRecently;
        this.tvTemperature = tvTemperature;
        this.uiHead = uiHead;
        this.viewPager = viewPager;
    }

    @NonNull
    public static IxtetecFragmentTemperatureMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates using the default component. The parent and the attach flag behave as in
        // LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static IxtetecFragmentTemperatureMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (IxtetecFragmentTemperatureMainBinding)ViewDataBinding.inflateInternal(inflater, com.ixtetec.device.R.layout.ixtetec_fragment_temperature_main, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static IxtetecFragmentTemperatureMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static IxtetecFragmentTemperatureMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent and false leave the new tree detached, so the caller must attach the
        // binding's root view itself.
        return (IxtetecFragmentTemperatureMainBinding)ViewDataBinding.inflateInternal(inflater, com.ixtetec.device.R.layout.ixtetec_fragment_temperature_main, null, false, bindingComponent);
    }
    /**
     * Wraps an already inflated tree. The cast assumes the view came from
     * ixtetec_fragment_temperature_main.
     */
    public static IxtetecFragmentTemperatureMainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IxtetecFragmentTemperatureMainBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (IxtetecFragmentTemperatureMainBinding)bind(bindingComponent, view, com.ixtetec.device.R.layout.ixtetec_fragment_temperature_main);
    }
}
