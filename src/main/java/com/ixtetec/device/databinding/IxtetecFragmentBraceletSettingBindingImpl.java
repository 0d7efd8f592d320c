/*
 * Connects the bracelet settings layout to typed view references without binding any data to them.
 * A static table assigns each view id a slot number. The public constructor asks mapBindings to
 * fill a 90-slot array from the inflated tree. The private constructor passes those slots to the
 * superclass in its parameter order, clears the tags on the views the table does not cover, and
 * registers itself on the root. The variable, field-change and execute hooks only keep one
 * dirty-flag word consistent, so a rebind just clears the pending state.
 */
package com.ixtetec.device.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtetec.device.R;

public class IxtetecFragmentBraceletSettingBindingImpl extends IxtetecFragmentBraceletSettingBinding {

    /**
     * Null, so mapBindings has no included layouts to turn into child bindings.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to the bindings slot where mapBindings stores that view. Slots 15 through
     * 89 come from this table, and slots 0 through 14 are left for views found by their layout
     * tags. For example, R.id.line1 goes to slot 15, which the private constructor passes on as a
     * plain View.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.line1, 15);
        sViewsWithIds.put(R.id.line2, 16);
        sViewsWithIds.put(R.id.line3, 17);
        sViewsWithIds.put(R.id.view_head, 18);
        sViewsWithIds.put(R.id.view_device_img, 19);
        sViewsWithIds.put(R.id.view_device_name, 20);
        sViewsWithIds.put(R.id.view_device_status, 21);
        sViewsWithIds.put(R.id.view_device_system_version, 22);
        sViewsWithIds.put(R.id.view_device_firm, 23);
        sViewsWithIds.put(R.id.view_device_bt, 24);
        sViewsWithIds.put(R.id.view_device_sn, 25);
        sViewsWithIds.put(R.id.view_device_power_icon, 26);
        sViewsWithIds.put(R.id.view_device_power_tx, 27);
        sViewsWithIds.put(R.id.data_title_root, 28);
        sViewsWithIds.put(R.id.data_title_root_text, 29);
        sViewsWithIds.put(R.id.data_root, 30);
        sViewsWithIds.put(R.id.tv_steps, 31);
        sViewsWithIds.put(R.id.tv_burning, 32);
        sViewsWithIds.put(R.id.tv_distance, 33);
        sViewsWithIds.put(R.id.fl_run_spirit_step_attitude_root, 34);
        sViewsWithIds.put(R.id.watch_title_root, 35);
        sViewsWithIds.put(R.id.ly_watch_more, 36);
        sViewsWithIds.put(R.id.watch_root, 37);
        sViewsWithIds.put(R.id.watch_data_root1, 38);
        sViewsWithIds.put(R.id.watch_data_img1, 39);
        sViewsWithIds.put(R.id.watch_data_name1, 40);
        sViewsWithIds.put(R.id.watch_data_root2, 41);
        sViewsWithIds.put(R.id.watch_data_img2, 42);
        sViewsWithIds.put(R.id.watch_data_name2, 43);
        sViewsWithIds.put(R.id.watch_data_root3, 44);
        sViewsWithIds.put(R.id.watch_data_img3, 45);
        sViewsWithIds.put(R.id.watch_data_name3, 46);
        sViewsWithIds.put(R.id.watch_data_root4, 47);
        sViewsWithIds.put(R.id.watch_data_img4, 48);
        sViewsWithIds.put(R.id.watch_data_name4, 49);
        sViewsWithIds.put(R.id.tv_sport_setting_status, 50);
        sViewsWithIds.put(R.id.bracelet_setting_phone_enter, 51);
        sViewsWithIds.put(R.id.bracelet_setting_height_tips, 52);
        sViewsWithIds.put(R.id.bracelet_setting_sms_enter, 53);
        sViewsWithIds.put(R.id.bracelet_setting_weight_tips, 54);
        sViewsWithIds.put(R.id.bracelet_setting_app_enter, 55);
        sViewsWithIds.put(R.id.bracelet_setting_birthday_tips, 56);
        sViewsWithIds.put(R.id.bracelet_setting_sex_enter, 57);
        sViewsWithIds.put(R.id.bracelet_setting_sex_tips, 58);
        sViewsWithIds.put(R.id.tv_alarm, 59);
        sViewsWithIds.put(R.id.bracelet_setting_alarm_enter, 60);
        sViewsWithIds.put(R.id.bracelet_setting_alarm_tips, 61);
        sViewsWithIds.put(R.id.bracelet_setting_sitlong, 62);
        sViewsWithIds.put(R.id.bracelet_setting_sitlong_enter, 63);
        sViewsWithIds.put(R.id.bracelet_setting_sitlong_tips, 64);
        sViewsWithIds.put(R.id.tv_custom_ring_fun, 65);
        sViewsWithIds.put(R.id.bracelet_setting_finddev_enter, 66);
        sViewsWithIds.put(R.id.bracelet_setting_finddev_tips, 67);
        sViewsWithIds.put(R.id.bracelet_setting_wear_enter, 68);
        sViewsWithIds.put(R.id.bracelet_setting_wear_tips, 69);
        sViewsWithIds.put(R.id.bracelet_setting_handup_name, 70);
        sViewsWithIds.put(R.id.bracelet_setting_handup_desc, 71);
        sViewsWithIds.put(R.id.bracelet_setting_handup_tips, 72);
        sViewsWithIds.put(R.id.bracelet_setting_handup_select_btn, 73);
        sViewsWithIds.put(R.id.bracelet_setting_handturn, 74);
        sViewsWithIds.put(R.id.bracelet_setting_handturn_name, 75);
        sViewsWithIds.put(R.id.bracelet_setting_handturn_desc, 76);
        sViewsWithIds.put(R.id.bracelet_setting_handturn_tips, 77);
        sViewsWithIds.put(R.id.bracelet_setting_handturn_select_btn, 78);
        sViewsWithIds.put(R.id.bracelet_setting_heartrate, 79);
        sViewsWithIds.put(R.id.bracelet_setting_heartrate_name, 80);
        sViewsWithIds.put(R.id.bracelet_setting_heartrate_desc, 81);
        sViewsWithIds.put(R.id.bracelet_setting_heartrate_tips, 82);
        sViewsWithIds.put(R.id.bracelet_setting_heartrate_select_btn, 83);
        sViewsWithIds.put(R.id.bracelet_setting_temperature, 84);
        sViewsWithIds.put(R.id.bracelet_setting_temperature_name, 85);
        sViewsWithIds.put(R.id.bracelet_setting_temperature_desc, 86);
        sViewsWithIds.put(R.id.bracelet_setting_temperature_tips, 87);
        sViewsWithIds.put(R.id.bracelet_setting_temperature_select_btn, 88);
        // The highest slot is 89, which is why the public constructor requests 90 slots. An id
        // added here with a larger slot needs that count raised as well.
        sViewsWithIds.put(R.id.bracelet_setting_unbind, 89);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Slot 5 is held only in this class and not in the superclass. Like the root in slot 0, it is
     * read here only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView5;

    /**
     * mapBindings walks the tree under root and stores each view in the slot given by the id table
     * or by its tag, returning an array of 90 entries.
     */
    public IxtetecFragmentBraceletSettingBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 90, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match both the real view class in the layout and the superclass constructor's
     * parameter order. A type mismatch fails with ClassCastException during construction. An order
     * mismatch between views of the same type would give a field the wrong view without any error.
     * The 0 after root is the count of observable fields this binding watches, which is why
     * onFieldChange has no cases.
     */
    private IxtetecFragmentBraceletSettingBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[60]
            , (android.widget.TextView) bindings[61]
            , (android.widget.ImageView) bindings[55]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[56]
            , (com.ixtetec.framework.view.ChildClickableLinearLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.ImageView) bindings[66]
            , (android.widget.TextView) bindings[67]
            , (android.widget.RelativeLayout) bindings[74]
            , (android.widget.TextView) bindings[76]
            , (android.widget.TextView) bindings[75]
            , (com.ixtetec.framework.view.SwitchBtn) bindings[78]
            , (android.widget.TextView) bindings[77]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[71]
            , (android.widget.TextView) bindings[70]
            , (com.ixtetec.framework.view.SwitchBtn) bindings[73]
            , (android.widget.TextView) bindings[72]
            , (android.widget.RelativeLayout) bindings[79]
            , (android.widget.TextView) bindings[81]
            , (android.widget.TextView) bindings[80]
            , (com.ixtetec.framework.view.SwitchBtn) bindings[83]
            , (android.widget.TextView) bindings[82]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[52]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[57]
            , (android.widget.TextView) bindings[58]
            , (android.widget.RelativeLayout) bindings[62]
            , (android.widget.ImageView) bindings[63]
            , (android.widget.TextView) bindings[64]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.RelativeLayout) bindings[84]
            , (android.widget.TextView) bindings[86]
            , (android.widget.TextView) bindings[85]
            , (com.ixtetec.framework.view.SwitchBtn) bindings[88]
            , (android.widget.TextView) bindings[87]
            , (android.widget.TextView) bindings[89]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[68]
            , (android.widget.TextView) bindings[69]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[54]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[30]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.FrameLayout) bindings[34]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[65]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (com.ixtetec.framework.view.UIHead) bindings[18]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[39]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[42]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[45]
            , (com.ixtetec.framework.view.NetworkImageView) bindings[48]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[49]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[41]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[37]
            , (android.widget.RelativeLayout) bindings[35]
            );
        // These calls, together with those for slots 0 and 5 and settingRoot, clear the tags on
        // the fifteen views found by tag in slots 0 to 14; those tags were needed only to locate
        // the views in mapBindings.
        this.braceletBindView.setTag(null);
        this.braceletSettingAlarm.setTag(null);
        this.braceletSettingBirthday.setTag(null);
        this.braceletSettingContent.setTag(null);
        this.braceletSettingFinddev.setTag(null);
        this.braceletSettingHandup.setTag(null);
        this.braceletSettingHeight.setTag(null);
        this.braceletSettingSex.setTag(null);
        this.braceletSettingWear.setTag(null);
        this.braceletSettingWeight.setTag(null);
        this.btnCustomRing.setTag(null);
        this.btnSportSetting.setTag(null);
        // The cast assumes the layout's top element is a RelativeLayout.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.settingRoot.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // The flag field's initializer runs before this constructor body, so this call replaces
        // its all-ones value with 0x1 and schedules the first rebind.
        invalidateAll();
    }

    /**
     * A single dirty bit is enough because there is no variable or observable to track separately.
     * The bit is set under the lock and requestRebind then schedules executeBindings, which clears
     * it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True exactly while the dirty word is non-zero; there are no child bindings to consult.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores nothing for any id and returns true whatever variableId or variable is passed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Has no cases because the binding observes zero fields, and returns false so a change report
     * never requests a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Copies and resets the dirty word under the same lock that invalidateAll uses. With no
     * expressions to evaluate, the lasting effect is that hasPendingBindings reports false
     * afterwards.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
