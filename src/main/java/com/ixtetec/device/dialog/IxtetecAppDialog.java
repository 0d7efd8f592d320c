/*
 * Builds bottom-anchored dialogs that edit the user fields of a device setting (sex, birthday,
 * height, weight), plus a generic single-choice list sheet and bottom popup helpers. Each editor
 * inflates a layout and wraps it in an AlertDialog whose window is moved to the bottom, stretched
 * to full width and given the slide animation. It fills any wheel pickers through
 * DialogWheelAdapter, which draws DialogWheelItem rows in the medium font. On confirm it puts one
 * key into a map and sends it through LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting. The
 * class keeps no state between calls; each dialog holds only the locals captured by its listeners.
 */
package com.ixtetec.device.dialog;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.DialogListBinding;
import com.ixtetec.device.databinding.ItemDialogSelectBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.logic.data.ListDialogModel;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.view.listener.OnStandardClick;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelItem;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holder of static factories only; every method builds a fresh dialog from its arguments, so calls
 * do not affect each other.
 */
public class IxtetecAppDialog {

    /**
     * Offers two rows that send userSex 1 or 2 and then dismiss; the current value from data is
     * shown by disabling that row's label and revealing its check image.
     */
    public static void userSexDialog(Activity context, DeviceSettingData data){
        View v = LayoutInflater.from(context).inflate(R.layout.ixtetec_dialog_edit_sex, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        // Window tweaks must run after create() and before show(); bottom gravity plus a
        // MATCH_PARENT width is what turns the dialog into a bottom sheet, and the edited
        // LayoutParams only take effect once written back with setAttributes.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();// 获取window的LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        dialog.getWindow().setAttributes(lp);

        // Both rows reuse the same item layout, so the label and image are looked up inside rl or
        // rl1 rather than in v, or both lookups would hit the first row.
        RelativeLayout rl = v.findViewById(R.id.dialogeditsex_men);
        rl.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Map<String, Object> arg = new HashMap<>();
                arg.put("userSex", 1);
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(arg);
                dialog.dismiss();
            }
        });
        TextView tvsex = rl.findViewById(R.id.sexitem_sex);
        tvsex.setText(context.getResources().getString(R.string.ixtetec_men));
        // A userSex other than 1 or 2, such as 0, leaves both rows unmarked and enabled.
        if (data.userSex == 1){
            tvsex.setEnabled(false);
            ImageView imageview = rl.findViewById(R.id.sexitem_imageview);
            imageview.setVisibility(View.VISIBLE);
        }
        RelativeLayout rl1 = v.findViewById(R.id.dialogeditsex_women);
        rl1.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Map<String, Object> arg = new HashMap<>();
                arg.put("userSex", 2);
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(arg);
                dialog.dismiss();
            }
        });
        TextView tvsex1 = rl1.findViewById(R.id.sexitem_sex);
        tvsex1.setText(context.getResources().getString(R.string.ixtetec_women));
        if (data.userSex == 2){
            tvsex1.setEnabled(false);
            ImageView imageview1 = rl1.findViewById(R.id.sexitem_imageview);
            imageview1.setVisibility(View.VISIBLE);
        }
        TextView tvcancel = v.findViewById(R.id.dialogeditsex_cancel);
        tvcancel.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows year, month and day wheels seeded from data.birthday and sends the chosen date back in
     * the same packed form.
     */
    public static void userBirthDialog(Activity context, DeviceSettingData data){

        View v = LayoutInflater.from(context).inflate(R.layout.ixtetec_dialog_birth, null);

        final int color = context.getResources().getColor(R.color.ixtetec_app_light);
        final WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = color;
        style.textColor = context.getResources().getColor(R.color.ixtetec_text_light);//文字颜色
        style.holoBorderColor = context.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth = WheelUtils.dip2px(context, 0.25f);
        style.selectedTextSize = 25;
        style.textSize = 20;
        //定义滚动选择器多少年可选
        int maxYearSpan = 110;
        // The year list ends one year before the server's current year, so a server year Y gives
        // entries Y-110 through Y-1.
        long serverDate = DateUtil.getCurServerDate();
        Date curDate = new Date(serverDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        int minYear = calendar.get(Calendar.YEAR)-1;


        // birthday is packed as year*10000 + month*100 + day; for year Y, month 3, day 15 the
        // value Y*10000+315 splits into def = Y, def1 = 3, def2 = 15.
        final int def = (int)(data.birthday /10000);
        final int def1 = (int) ((data.birthday%10000)/100);
        final int def2 = (int) (data.birthday%100);

        // These start as the raw parts and are replaced by wheel indices when the matching entry
        // is found in the loops below.
        int selYear = def;

        int selMonth = def1;

        int selDay = def2;

        final WheelView wYearView = v.findViewById(R.id.dialog_birth_year);

        ArrayList<String> years = new ArrayList<>();

        for (int i=0;i<maxYearSpan;i++){

            // Index 0 is the oldest year (minYear-109) and index 109 is minYear, so a matched year
            // yields selYear = year - (minYear-109).
            int year = minYear - maxYearSpan + 1 + i;

            if (year == def) selYear = i;

            years.add(String.valueOf(year));

        }

        //生成选择器
        DialogWheelAdapter dialogWheelAdapter = new DialogWheelAdapter(context);
        wYearView.setSkin(WheelView.Skin.Holo);
        wYearView.setStyle(style);
        wYearView.setWheelSize(5);//个数
        wYearView.setExtraText(context.getResources().getString(R.string.ixtetec_year), color, WheelUtils.dip2px(context, 8), WheelUtils.dip2px(context, 30));//“年”
        wYearView.setWheelAdapter(dialogWheelAdapter);

        wYearView.setWheelData(years);

        // 月、日 选着器
        final WheelView wMonView = v.findViewById(R.id.dialog_birth_mon);
        ArrayList<String> months = new ArrayList<>();
        for (int i=0;i<12;i++) {

            if (i+1 == def1) selMonth = i;//等于传入的日期，选中

            // Labels are zero padded to two digits ("01".."12"); the confirm handler parses them
            // back with Integer.parseInt, so padding does not change the stored value.
            months.add(String.format(Locale.getDefault(), "%02d", i + 1));
        }
        dialogWheelAdapter = new DialogWheelAdapter(context);
        wMonView.setSkin(WheelView.Skin.Holo);
        wMonView.setStyle(style);
        wMonView.setLoop(true);//是否循环打开。
        wMonView.setWheelSize(5);//个数
        wMonView.setExtraText(context.getResources().getString(R.string.ixtetec_mon), color, WheelUtils.dip2px(context, 8), WheelUtils.dip2px(context, 20));//“月”
        wMonView.setWheelAdapter(dialogWheelAdapter);
        wMonView.setWheelData(months);

        final WheelView wDayView = v.findViewById(R.id.dialog_birth_day);
        final ArrayList<String> days = new ArrayList<>();

        // The day wheel starts with 31 entries whatever the month, so the seeded index def2-1 is
        // always inside the list when the delayed selection runs.
        final int maxDays = 31;

        for (int i=0; i<maxDays; i++) {

            if (i+1==def2) selDay = i;

            days.add(String.format(Locale.getDefault(),"%02d", i + 1));
        }

        dialogWheelAdapter = new DialogWheelAdapter(context);
        wDayView.setSkin(WheelView.Skin.Holo);
        wDayView.setStyle(style);
        wDayView.setLoop(true);
        wDayView.setWheelSize(5);//个数
        wDayView.setExtraText(context.getResources().getString(R.string.ixtetec_day), color, WheelUtils.dip2px(context, 8), WheelUtils.dip2px(context, 20));//“日”
        wDayView.setWheelAdapter(dialogWheelAdapter);
        wDayView.setWheelData(days);

        // Shared by the year and month wheels: it reads both current selections, asks
        // DateUtil.getMaxDayByYearMonth for that month's length and rebuilds the day list only
        // when the length differs from what is shown.
        WheelView.OnWheelItemSelectedListener s = new WheelView.OnWheelItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String o) {
                String year = (String) wYearView.getSelectionItem();
                String month = (String) wMonView.getSelectionItem();

                int maxDays = DateUtil.getMaxDayByYearMonth(Integer.parseInt(year),Integer.parseInt(month));

                // Returning early keeps the user's chosen day when the new month has the same
                // length, for example moving between two 31-day months.
                if (maxDays == days.size()) return;

                // The same days list given to the wheel is cleared and refilled in place, then
                // handed back with setWheelData so the wheel redraws.
                days.clear();

                for (int i=0; i<maxDays;i++){

                    days.add(String.format(Locale.getDefault(), "%02d", i + 1));
                }
                wDayView.setWheelData(days);
                // After a rebuild the day resets to the first entry; for example, going from a
                // 31-day month to a 30-day month redraws "01".."30" and selects "01".
                wDayView.setSelection(0);
            }
        };
        wYearView.setOnWheelItemSelectedListener(s);
        wMonView.setOnWheelItemSelectedListener(s);
        // Copies into final locals so the delayed Runnable below can capture them.
        final int finalSelYear = selYear;
        final int finalSelMonth = selMonth;
        final int finalSelDay = selDay;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);

        final AlertDialog dialog = builder.create();

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();// 获取window的LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        dialog.getWindow().setAttributes(lp);
        TextView dateSelectConfirm = v.findViewById(R.id.confirm);
        dateSelectConfirm.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String year = (String) wYearView.getSelectionItem();
                String month = (String) wMonView.getSelectionItem();
                String day = (String) wDayView.getSelectionItem();

                // Repacks the strings into the stored form: year Y, "03", "15" give Y*10000 + 300
                // + 15; the sum is int arithmetic widened to long.
                long iBirthday = Integer.parseInt(year)*10000+ Integer.parseInt(month)*100+Integer.parseInt(day);

                Map<String, Object> arg = new HashMap<>();
                arg.put("birthday", iBirthday);
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(arg);
                dialog.dismiss();
            }
        });

        // The dialog is shown first and the wheels are positioned 100 ms later on the main
        // thread's Handler, after they have been laid out; the day is set last, so if selecting
        // the year or month fires the shared listener and resets the day, the stored day is still
        // applied afterwards.
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wYearView.setSelection(finalSelYear);
                wMonView.setSelection(finalSelMonth);
                wDayView.setSelection(finalSelDay);
            }
        }, 100);
    }

    /**
     * Offers a centimetre wheel from 30 to 245, widened so the current height is always an entry;
     * a height of 250 gives 30..250, and a height of 170 lands at index 140.
     */
    public static void userHeightDialog(Activity context, DeviceSettingData data){
        View v = LayoutInflater.from(context).inflate(R.layout.ixtetec_dialog_height, null);
        int color = context.getResources().getColor(R.color.ixtetec_app_light);
        final WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = color;
        style.textColor = context.getResources().getColor(R.color.ixtetec_text_light);//文字颜色
        style.holoBorderColor = context.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth = WheelUtils.dip2px(context, 0.25f);
        style.selectedTextSize = 25;
        style.textSize = 20;
        WheelView wHView = v.findViewById(R.id.dialogheight_h);

        final ArrayList<String> cm = new ArrayList<>();
        int fSelH = 0;
        // Because data.height always lies within iMin..iMax, the loop below always finds it, so
        // fSelH is the index of the current height.
        int iMin = Math.min(data.height,30);
        int iMax = Math.max(data.height,245);
        for (int iCm = iMin; iCm <= iMax; iCm++){
            if (iCm == data.height) fSelH = cm.size();
            cm.add(String.valueOf(iCm));
        }
        DialogWheelAdapter dialogWheelAdapter = new DialogWheelAdapter(context);
        wHView.setWheelAdapter(dialogWheelAdapter);
        wHView.setSkin(WheelView.Skin.Holo);
        wHView.setWheelData(cm);
        wHView.setStyle(style);
        wHView.setWheelSize(5);//个数
        wHView.setExtraText(context.getResources().getString(R.string.ixtetec_cm), color, WheelUtils.dip2px(context, 8), WheelUtils.dip2px(context, 30));//“厘米”
        final int fSelH1 = fSelH;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();// 获取window的LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        dialog.getWindow().setAttributes(lp);
        TextView cancel = v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = v.findViewById(R.id.confirm);
        confirm.setText(context.getResources().getString(R.string.ixtetec_save));
        confirm.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                int height = Integer.parseInt((String) wHView.getSelectionItem());
                Map<String, Object> arg = new HashMap<>();
                arg.put("height", height);
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(arg);
                dialog.dismiss();
            }
        });
        // Unlike the birthday dialog, both the selection and show() wait 100 ms, so the sheet
        // appears only after the delay with the wheel already positioned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                wHView.setSelection(fSelH1);
                dialog.show();
            }
        }, 100);
    }

    /**
     * Wheel row that replaces the library font with R.font.medium; every constructor runs
     * initTypeface so rows built in any way get the same look.
     */
    static public class DialogWheelItem extends WheelItem {
        public DialogWheelItem(Context context) {
            super(context);
            initTypeface(context);
        }

        public DialogWheelItem(Context context, AttributeSet attrs) {
            super(context, attrs);
            initTypeface(context);
        }

        public DialogWheelItem(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initTypeface(context);
        }


        private void initTypeface(Context context){
            // 101 is the tag of the item's text view
            TextView textView = (TextView)findViewWithTag(101);
            // Without a child tagged 101 the row keeps its default font instead of failing.
            if (textView == null)
                return;
            Typeface typeface = ResourcesCompat.getFont(context, R.font.medium);
            textView.setTypeface(typeface);
        }
    }

    /**
     * Array adapter whose rows are DialogWheelItem, giving every wheel in this class the same
     * font.
     */
    static public class DialogWheelAdapter<T> extends ArrayWheelAdapter<T> {

        private final Context mContext;

        public DialogWheelAdapter(Context context) {
            super(context);
            this.mContext = context;
        }

        @Override
        public View bindView(int position, View itemView, ViewGroup parent) {

            // A recycled view is reused; otherwise a new DialogWheelItem is made, which makes the
            // cast below hold for every row this adapter produced.
            if (itemView == null) {
                itemView = new DialogWheelItem(mContext);

            }

            DialogWheelItem textView = (DialogWheelItem)itemView;
            T data = getItem(position);
            // Text values are set directly; any other item type is shown through its toString().
            if (data instanceof CharSequence)
                textView.setText((CharSequence) data);
            else
                textView.setText(data.toString());

            return itemView;
        }
    }

    /**
     * Reuses the height layout with the title changed to weight; data.weight is stored at 1000
     * times the wheel value, so the wheel lists whole values from min(weight/1000, 30) to
     * max(weight/1000, 300).
     */
    public static void userWeightDialog(Activity context, DeviceSettingData data){
        View v = LayoutInflater.from(context).inflate(R.layout.ixtetec_dialog_height, null);
        int color = context.getResources().getColor(R.color.ixtetec_wheel_sel_text);
        final WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = color;
        style.textColor = Color.GRAY;
        style.holoBorderColor = context.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth = WheelUtils.dip2px(context, 0.25f);
        style.selectedTextSize = 25;
        style.textSize = 20;
        WheelView wWView = v.findViewById(R.id.dialogheight_h);
        TextView textView = (TextView) v.findViewById(R.id.textView);
        textView.setText(R.string.ixtetec_weight);

        final ArrayList<String> kg = new ArrayList<>();
        int fSelW = 0;
        // Values are truncated to int, so a weight of 25500 starts the list at 25 and one of
        // 320000 ends it at 320.
        int iMin = (int) Math.min(data.weight / 1000f, 30f);
        int iMax = data.weight / 1000f > 300f ? (int) (data.weight / 1000f) : 300;
        for (int iKg = iMin; iKg <= iMax; iKg++){
            // The float comparison only matches when weight is an exact multiple of 1000; 65000
            // selects 65 at index 35 when the list starts at 30.
            if (iKg == data.weight / 1000f) {
                fSelW = kg.size();
            }
            // 未匹配到当前体重时默认选中60
            if (iKg == 60 && fSelW == 0 && iMin != data.weight / 1000f){
                fSelW = kg.size();
            }
            kg.add(String.valueOf(iKg));
        }
        wWView.setWheelAdapter(new DialogWheelAdapter(context));
        wWView.setSkin(WheelView.Skin.Holo);
        wWView.setWheelData(kg);
        wWView.setStyle(style);
        wWView.setWheelSize(5);//个数
        // Selection here is applied at once, before show(), with no delayed post.
        wWView.setSelection(fSelW);
        wWView.setExtraText(context.getResources().getString(R.string.ixtetec_weight_unit), color, WheelUtils.dip2px(context, 15), WheelUtils.dip2px(context, 50));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        // Zeroing the decor padding lets the content reach the window edges on top of the
        // full-width layout params.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();// 获取window的LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        dialog.getWindow().setAttributes(lp);
        TextView cancel = v.findViewById(R.id.cancel);
        cancel.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
            }
        });
        TextView confirm = v.findViewById(R.id.confirm);
        confirm.setText(context.getResources().getString(R.string.ixtetec_save));
        confirm.setOnClickListener(new IxtetecOnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                int weight = Integer.parseInt((String) wWView.getSelectionItem());
                Map<String, Object> arg = new HashMap<>();
                // Scales back to the stored unit, so picking 65 sends 65000.
                arg.put("weight", weight * 1000);
                LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(arg);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bottom sheet with one row per model in dataList, added in list order to llContent; tapping a
     * row reports its index and closes the sheet, and an empty list shows only the cancel button.
     */
    public static void showRadioPopupBottom(Activity activity, String title, List<ListDialogModel> dataList, int checkedPosition, OnClickPosition onClickListener) {
        DialogListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.dialog_list, null, false);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setView(binding.getRoot());
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();// 获取window的LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高度
        dialog.getWindow().setAttributes(lp);

        for (int i = 0; i < dataList.size(); i++) {
            ListDialogModel model = dataList.get(i);

            ItemDialogSelectBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_dialog_select, null, false);
            itemBinding.tvContent.setText(model.text);
            // A zero iconResId hides the icon with GONE so the text row keeps no blank space for
            // it.
            if (model.iconResId != 0) {
                itemBinding.ivIcon.setVisibility(View.VISIBLE);
                itemBinding.ivIcon.setImageResource(model.iconResId);
            } else {
                itemBinding.ivIcon.setVisibility(View.GONE);
            }

            // Each row captures its own copy of the loop index for its click listener.
            int pos = i;
            itemBinding.getRoot().setOnClickListener(new OnStandardClick() {
                @Override
                public void click(View v) {
                    // The callback runs before dismiss(), so it still sees the dialog open.
                    onClickListener.onClick(pos);
                    dialog.dismiss();
                }
            });

            binding.llContent.addView(itemBinding.getRoot());
        }

        binding.btnCancelBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Wraps a view in a bottom popup with the shared default parameters and returns the
     * PopupWindow so the caller can close it later.
     */
    public static PopupWindow showPopupBottom(Activity activity, View view, boolean animated) {
        return UtilDialog.showPopupWindow(activity, view, getDeFaultPopupParam(activity, animated));
    }

    /**
     * Same as above for a PopupWindow the caller already built.
     */
    public static void showPopupBottom(Activity activity, PopupWindow popupWindow, boolean animated) {
        UtilDialog.showPopupWindow(activity, popupWindow, getDeFaultPopupParam(activity, animated));
    }

    /**
     * Shared defaults for both popup helpers: 0.95 width scale, a top offset of 15 and the
     * rect4_white background; passing false for animated sets animationStyleId to 0, while true keeps
     * the PopupParam default.
     */
    private static UtilDialog.PopupParam getDeFaultPopupParam(Context context, boolean animated) {
        UtilDialog.PopupParam popupParam = new UtilDialog.PopupParam();
        popupParam.widthScale = 0.95f;
        popupParam.topOffset = 15;
        if (!animated) {
            popupParam.animationStyleId = 0;
        }
        popupParam.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.rect4_white);
        return popupParam;
    }

    /**
     * Receives the zero-based position in dataList of the row tapped in showRadioPopupBottom.
     */
    public interface OnClickPosition  {
        void onClick(int position);
    }
}
