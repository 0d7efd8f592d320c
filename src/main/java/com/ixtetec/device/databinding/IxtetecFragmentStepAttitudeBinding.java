/*
 * Declares typed view references for the step attitude layout and static ways to obtain them.
 * inflate builds a new view tree from ixtetec_fragment_step_attitude and returns its binding, while
 * bind wraps a tree already inflated from that layout. Every overload without a component argument
 * falls back to DataBindingUtil's default component. The eight fields are final and are filled
 * once, through the protected constructor, by a subclass that has already located and cast the
 * views.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.framework.view.CursorLinearLayout;
import com.ixtetec.framework.view.TDViewPager;
import com.ixtetec.framework.view.UIHead;

public abstract class IxtetecFragmentStepAttitudeBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final CursorLinearLayout ctrlLayout;
    @NonNull
    public final HorizontalScrollView ctrlScroll;
    @NonNull
    public final UIHead head;
    @NonNull
    public final ImageView ivLeft;
    @NonNull
    public final ImageView ivRight;
    @NonNull
    public final RelativeLayout rlDateRoot;
    @NonNull
    public final TextView tvDate;
    @NonNull
    public final TDViewPager viewpager;

    /**
     * The view arguments are assigned unchanged in this order, and localFieldCount goes straight
     * to the superclass; the subclass shown passes 0 because it observes nothing.
     */
    protected IxtetecFragmentStepAttitudeBinding(Object bindingComponent, View root, int localFieldCount
        , CursorLinearLayout ctrlLayout
        , HorizontalScrollView ctrlScroll
        , UIHead head
        , ImageView ivLeft
        , ImageView ivRight
        , RelativeLayout rlDateRoot
        , TextView tvDate
        , TDViewPager viewpager
    ) {
        super(bindingComponent, root, localFieldCount);
        this.ctrlLayout = ctrlLayout;
        this.ctrlScroll = ctrlScroll;
        this.head = head;
        this.ivLeft = ivLeft;
        this.ivRight = ivRight;
        this.rlDateRoot = rlDateRoot;
        this.tvDate = tvDate;
        this.viewpager = viewpager;
    }

    @NonNull
    public static IxtetecFragmentStepAttitudeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static IxtetecFragmentStepAttitudeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (IxtetecFragmentStepAttitudeBinding)ViewDataBinding.inflateInternal(inflater, com.ixtetec.device.R.layout.ixtetec_fragment_step_attitude, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static IxtetecFragmentStepAttitudeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static IxtetecFragmentStepAttitudeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false, so the new tree stays detached and the caller must add
        // the binding's root view itself.
        return (IxtetecFragmentStepAttitudeBinding)ViewDataBinding.inflateInternal(inflater, com.ixtetec.device.R.layout.ixtetec_fragment_step_attitude, null, false, bindingComponent);
    }
    /**
     * Use this for a tree that is already inflated. The cast assumes the view came from
     * ixtetec_fragment_step_attitude.
     */
    public static IxtetecFragmentStepAttitudeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IxtetecFragmentStepAttitudeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (IxtetecFragmentStepAttitudeBinding)bind(bindingComponent, view, com.ixtetec.device.R.layout.ixtetec_fragment_step_attitude);
    }
}
