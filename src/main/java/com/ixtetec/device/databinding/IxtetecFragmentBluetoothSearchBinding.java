/*
 * Gives typed access to the views of the ixtetec_fragment_bluetooth_search layout. Each field holds
 * one view from the inflated tree, and the static inflate and bind methods are the only way to get
 * an instance. Every path ends in ViewDataBinding.inflateInternal or ViewDataBinding's bind with
 * this layout's resource id, so the library picks the concrete subclass,
 * IxtetecFragmentBluetoothSearchBindingImpl, which fills the fields. The overloads without a
 * component argument pass DataBindingUtil's default component to the deprecated ones.
 */
package com.ixtetec.device.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.framework.view.LinkProgressView;
import com.ixtetec.framework.view.NetworkImageView;
import com.ixtetec.framework.view.UIHead;

public abstract class IxtetecFragmentBluetoothSearchBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout bluetoothsearchDevices;
    @NonNull
    public final RelativeLayout bluetoothsearchRoot;
    @NonNull
    public final ImageView checkboxImage;
    @NonNull
    public final AppCompatTextView checkboxText;
    @NonNull
    public final EditText editAlias;
    @NonNull
    public final UIHead head;
    @NonNull
    public final ImageView ivAmi;
    @NonNull
    public final NetworkImageView ivDeviceIcon;
    /**
     * ivStep1 to ivStep6, llStep1 to llStep6 and tvStep1 to tvStep6 are three sets of six views
     * numbered alike, and each comes from the layout id with the same number; for example, ivStep3
     * comes from iv_step3.
     */
    @NonNull
    public final ImageView ivStep1;
    @NonNull
    public final ImageView ivStep2;
    @NonNull
    public final ImageView ivStep3;
    @NonNull
    public final ImageView ivStep4;
    @NonNull
    public final ImageView ivStep5;
    @NonNull
    public final ImageView ivStep6;
    @NonNull
    public final LinkProgressView linkProgressView;
    @NonNull
    public final LinearLayout llStep1;
    @NonNull
    public final LinearLayout llStep2;
    @NonNull
    public final LinearLayout llStep3;
    @NonNull
    public final LinearLayout llStep4;
    @NonNull
    public final LinearLayout llStep5;
    @NonNull
    public final LinearLayout llStep6;
    @NonNull
    public final LinearLayout llSteps;
    @NonNull
    public final TextView tvBindText;
    @NonNull
    public final TextView tvDeviceName;
    @NonNull
    public final TextView tvNext;
    @NonNull
    public final TextView tvStep1;
    @NonNull
    public final TextView tvStep2;
    @NonNull
    public final TextView tvStep3;
    @NonNull
    public final TextView tvStep4;
    @NonNull
    public final TextView tvStep5;
    @NonNull
    public final TextView tvStep6;
    /**
     * The parameters follow the fields' alphabetical order, not layout order, so the Impl must
     * pass each cast slot in exactly this sequence; swapping two views of the same type would
     * still compile and would bind the wrong view.
     */
    protected IxtetecFragmentBluetoothSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout bluetoothsearchDevices, RelativeLayout bluetoothsearchRoot, ImageView checkboxImage
        , AppCompatTextView checkboxText, EditText editAlias, UIHead head, ImageView ivAmi
        , NetworkImageView ivDeviceIcon, ImageView ivStep1, ImageView ivStep2, ImageView ivStep3
        , ImageView ivStep4, ImageView ivStep5, ImageView ivStep6, LinkProgressView linkProgressView
        , LinearLayout llStep1, LinearLayout llStep2, LinearLayout llStep3, LinearLayout llStep4
        , LinearLayout llStep5, LinearLayout llStep6, LinearLayout llSteps, TextView tvBindText
        , TextView tvDeviceName, TextView tvNext, TextView tvStep1, TextView tvStep2, TextView tvStep3
        , TextView tvStep4, TextView tvStep5, TextView tvStep6) {
        // This must run first because ViewDataBinding keeps the component and root and treats
        // _localFieldCount as the number of observable fields it watches; the Impl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.bluetoothsearchDevices = bluetoothsearchDevices;
        this.bluetoothsearchRoot = bluetoothsearchRoot;
        this.checkboxImage = checkboxImage;
        this.checkboxText = checkboxText;
        this.editAlias = editAlias;
        this.head = head;
        this.ivAmi = ivAmi;
        this.ivDeviceIcon = ivDeviceIcon;
        this.ivStep1 = ivStep1;
        this.ivStep2 = ivStep2;
        this.ivStep3 = ivStep3;
        this.ivStep4 = ivStep4;
        this.ivStep5 = ivStep5;
        this.ivStep6 = ivStep6;
        this.linkProgressView = linkProgressView;
        this.llStep1 = llStep1;
        this.llStep2 = llStep2;
        this.llStep3 = llStep3;
        this.llStep4 = llStep4;
        this.llStep5 = llStep5;
        this.llStep6 = llStep6;
        this.llSteps = llSteps;
        this.tvBindText = tvBindText;
        this.tvDeviceName = tvDeviceName;
        this.tvNext = tvNext;
        this.tvStep1 = tvStep1;
        this.tvStep2 = tvStep2;
        this.tvStep3 = tvStep3;
        this.tvStep4 = tvStep4;
        this.tvStep5 = tvStep5;
        this.tvStep6 = tvStep6;
    }
    @NonNull
    public static IxtetecFragmentBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static IxtetecFragmentBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (IxtetecFragmentBluetoothSearchBinding)ViewDataBinding.inflateInternal(inflater, R.layout.ixtetec_fragment_bluetooth_search, root, attachToRoot, component);
    }
    @NonNull
    public static IxtetecFragmentBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static IxtetecFragmentBluetoothSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (IxtetecFragmentBluetoothSearchBinding)ViewDataBinding.inflateInternal(inflater, R.layout.ixtetec_fragment_bluetooth_search, null, false, component);
    }
    /**
     * The view must be the root of an already inflated ixtetec_fragment_bluetooth_search tree; the
     * default component is used.
     */
    public static IxtetecFragmentBluetoothSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IxtetecFragmentBluetoothSearchBinding bind(@NonNull View view, @Nullable Object component) {
        return (IxtetecFragmentBluetoothSearchBinding)bind(component, view, R.layout.ixtetec_fragment_bluetooth_search);
    }
}
