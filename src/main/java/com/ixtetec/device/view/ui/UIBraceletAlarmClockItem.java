/*
 * Builds one row of a bracelet alarm list from an AlarmData. It shows the time, the repeat days or
 * the one-shot text, and a description that includes the device desc, all drawn in the not-focus
 * color when the alarm counts as off. The switch writes open back into the data, moves a one-shot
 * alarm to its next occurrence, and reports the change with the row's index. A long press opens a
 * delete confirmation, and a tap opens the settings fragment through the owner fragment. Changes
 * leave the row only through Listener callbacks.
 */
package com.ixtetec.device.view.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.dialog.DialogConfirm;
import com.ixtetec.device.logic.data.AlarmData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.view.fragment.FragmentBraceletAlarmClockSetting;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.view.SwitchBtn;

import java.util.Calendar;

/**
 * 闹钟设置项UI
 */
public class UIBraceletAlarmClockItem extends IxtetecRelativeLayout {

	private TextView mViewTime;//闹钟时间
	private TextView mViewDay;//闹钟重复日期
	private TextView mViewItemDesc;//闹钟描述
	private SwitchBtn mViewSwitchBtn;//闹钟开关
	private ImageView mViewDelBtn;//删除标识
    private View mViewLine;//分割线
    private View mViewLine2;//顶部分割线
	private AlarmData mAlarmData;//闹钟数据
	/**
	 * Only its desc is read, in fontColor, so it must be non-null.
	 */
	private DeviceInfoData mDeviceData =null;
	private Listener mListener = null;//回调函数
	private Boolean isDel = false;//是否处于删除状态
	/**
	 * The position sent with update callbacks; it stays -1 until the constructor sets it.
	 */
	private int mIndex = -1;//闹钟 index
    private boolean mIsLast = false;//是否最后一项
	private boolean mIsFirst;//是否第一项
    private View mViewLine1;//底部分割线


    /**
     * isLast and isFirst only choose which separators show. findView must run before init, because
     * init attaches listeners and styles to the found views.
     */
    public UIBraceletAlarmClockItem(FragmentActivity context, BaseFragment owner, boolean isLast , AlarmData AlarmData, DeviceInfoData dData, Listener listener, int index, boolean isFirst) {
		super(context, owner);
		mIsFirst = isFirst;
        mIsLast = isLast;
		mView = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_ui_bracelet_alarm_clock_item, null);
		addView(mView);
		mAlarmData = AlarmData;
        mDeviceData = dData;
		mIndex = index;
		mListener = listener;
		findView();
		init();
	}
	
	private void findView(){
        mViewLine = mView.findViewById(R.id.bracelet_alarm_clock_item_line);
        mViewLine2 = mView.findViewById(R.id.bracelet_alarm_clock_item_line2);
        mViewLine1 = mView.findViewById(R.id.bracelet_alarm_clock_item_line1);
		mViewTime = (TextView) mView.findViewById(R.id.bracelet_alarm_clock_item_time);
		mViewDay = (TextView) mView.findViewById(R.id.bracelet_alarm_clock_item_day);
		mViewItemDesc = (TextView) mView.findViewById(R.id.bracelet_alarm_clock_item_desc);
		mViewSwitchBtn = (SwitchBtn) mView.findViewById(R.id.bracelet_alarm_clock_item_btn);
		mViewDelBtn = (ImageView) mView.findViewById(R.id.bracelet_alarm_clock_item_delimg);
	}

	private void init(){
        mViewSwitchBtn.setOnMbClickListener(OnSwitch);
		mView.setOnLongClickListener(OnLongClick);
		mView.setOnClickListener(OnClick);
		mViewDelBtn.setOnClickListener(OnDelClick);
        // The last row hides the inner separator and shows the bottom one; only the first row
        // shows the top one.
        mViewLine.setVisibility(mIsLast ? INVISIBLE : VISIBLE);
        mViewLine1.setVisibility(mIsLast ? VISIBLE : INVISIBLE);
        mViewLine2.setVisibility(mIsFirst ? VISIBLE : INVISIBLE);
		initStyle();
	}

	private void initStyle(){
		boolean isOpen = mAlarmData.open;
        long alarmTime = mAlarmData.time;

        // A one-shot alarm counts as on only if its minute is later than the current server
        // minute, so an alarm set for the current minute shows as off.
        if(isOpen && (mAlarmData.flag == 0)){//单次闹钟
            isOpen = (alarmTime/1000/60) > (DateUtil.getCurServerDate()/1000/60);
        }
        fontColor(isOpen);
        //设置  时 小时
        String[] strTime = DateUtil.getDateInfo(alarmTime);
        String curTime = strTime[3] + ":" + strTime[4];
        mViewTime.setText(curTime);
        byte flag = mAlarmData.flag;
        if(flag == 0){
            mViewDay.setText(R.string.ixtetec_alarm_clock_cycle_only);
        }else{
            //[1,1,0,0]
            String data = StringUtil.decimalToBinary(flag);
            boolean[] defValueFlag = new boolean[7];//使用值
            int k = 0;
            int count = data.length();
            if(count != 7){
                k = 7 - count;
            }
            for (int i = count; i > 0; i--) {
                if(String.valueOf(data.charAt(i-1)).equals("0")){
                    defValueFlag[count-i] = false;
                }else if (String.valueOf(data.charAt(i-1)).equals("1")){
                    defValueFlag[count-i] = true;
                }
            }

            // Marks the k days the string did not cover as false, counting down from Sunday at
            // index 6.
            for (int i = 1; i <= k; i++) {
                defValueFlag[7-i] = false;
            }
            setCycleStyle(defValueFlag);
        }
	}
	
	private void fontColor(boolean isFocus){
		mViewItemDesc.setText(String.format(mContext.getResources().getString(R.string.ixtetec_bracelet_setting_alarm_clock), mDeviceData.desc));
		mViewTime.setTextColor(isFocus? getResources().getColor(R.color.ixtetec_focus):getResources().getColor(R.color.ixtetec_not_focus));
		mViewItemDesc.setTextColor(isFocus? getResources().getColor(R.color.ixtetec_focus):getResources().getColor(R.color.ixtetec_not_focus));
		mViewDay.setTextColor(isFocus? getResources().getColor(R.color.ixtetec_focus):getResources().getColor(R.color.ixtetec_not_focus));
		// Only the focused case touches the switch, setting its style on; the unfocused path
		// leaves the switch unchanged.
		if (isFocus) {
			mViewSwitchBtn.initStyle(true);
		}
	}
		
	/**
	 * 闹钟开关
	 */
	private final SwitchBtn.OnMClickListener OnSwitch = new SwitchBtn.OnMClickListener() {
		@Override
		public void onClick(boolean on) {
			mAlarmData.open = on;
			// Turning on a one-shot alarm moves it to the next time its hour and minute occur.
			// With the time now 14:30 and the alarm at 09:00, 540 <= 870, so one day is added and
			// the alarm becomes 09:00:00 tomorrow. Because the test uses <=, the current minute
			// also goes to tomorrow.
			if (mAlarmData.open && mAlarmData.flag == 0) {
				long curTime = DateUtil.getCurServerDate();//得到当前时间
				Calendar calendar = Calendar.getInstance();
				int curHour = calendar.get(Calendar.HOUR_OF_DAY);//得到当前小时
				int curMinute = calendar.get(Calendar.MINUTE);//得到当前分钟
				calendar.setTimeInMillis(mAlarmData.time);
				int alarmHour = calendar.get(Calendar.HOUR_OF_DAY);//得到设置小时
				int alarmMinute = calendar.get(Calendar.MINUTE);//得到设置分钟

				if (alarmHour * 60 + alarmMinute <= curHour * 60 + curMinute) {
					curTime += 86400000L;
				}

				calendar.setTimeInMillis(curTime);
				calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
				calendar.set(Calendar.MINUTE, alarmMinute);
				calendar.set(Calendar.SECOND, 0);
				mAlarmData.time = calendar.getTimeInMillis();
			}
			fontColor(on);
			if (mListener != null){
				// The fragment is null because the change comes from the row, not from a settings
				// fragment.
				mListener.updateAlarmList(null, mIndex,mAlarmData);
			}
		}
	};

	/**
	 * 删除闹钟
	 */
	private final IxtetecOnMultiClickListener OnDelClick = new IxtetecOnMultiClickListener() {
		@Override
		public void onMultiClick(View v) {
			OnDel();
		}
	};
	
	private void OnDel(){
		// Cancel returns the row to its normal state; confirm only asks the listener to remove the
		// alarm and leaves the row's views as they are.
		DialogConfirm.ShowDialog(mContext, -1, R.string.ixtetec_alarm_clock_delete, DialogConfirm.DEL_ALARM, new DialogConfirm.Callback() {
			@Override
			public void OnConfirm() {
				if (mListener != null) {
					mListener.reMoveAlarmList(null,mAlarmData);
				}
			}

			@Override
			public void OnCancel() {
				isDel = false;
				mViewSwitchBtn.setVisibility(VISIBLE);
				mViewDelBtn.setVisibility(GONE);
			}
		});
	}
	
	/**
	 * 长按删除
	 */
	private final OnLongClickListener OnLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The dialog opens first, then the switch is swapped for the delete icon, which stays
			// until the dialog is cancelled. Returning true consumes the press so the click
			// listener does not also fire.
			OnDel();
			isDel = true;
			mViewSwitchBtn.setVisibility(GONE);
			mViewDelBtn.setVisibility(VISIBLE);
			return true;
		}
	};
	
	/**
	 * 闹钟设置
	 */
	private final IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
		@Override
		public void onMultiClick(View v) {
			// In delete mode a tap reopens the confirmation instead of opening the settings.
			if (isDel) {
				OnDel();
			} else {
				// The settings fragment receives the alarm, its index and the device data as
				// arguments, and its callbacks are passed unchanged to this row's listener.
				FragmentBraceletAlarmClockSetting clockSetting = new FragmentBraceletAlarmClockSetting();
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmData", mAlarmData);
				bundle.putInt("alarmIndex", mIndex);
				bundle.putSerializable("DeviceData", mDeviceData);
                clockSetting.setArguments(bundle);
				clockSetting.setListener(new FragmentBraceletAlarmClockSetting.Listener() {
					@Override
					public void updateAlarmList(BaseFragment fragment, int index, AlarmData AlarmData){
						if(mListener != null){
							mListener.updateAlarmList(fragment, index, AlarmData);
						}
					}

					@Override
					public void addAlarmList(BaseFragment fragment, AlarmData AlarmData) {
						if(mListener != null){
							mListener.addAlarmList(fragment, AlarmData);
						}
					}
				});
				mOwner.addFragment(clockSetting);
			}
		}
	};

	/**
	 * 设置闹钟 响应事件
	 * @param response 闹钟重复日期数组
	 */
	private void setCycleStyle(boolean[] response) {
		// Index 0 is Monday and index 6 is Sunday. Each selected day adds its abbreviation
		// followed by a space, so Monday and Wednesday give two abbreviations, each with a
		// trailing space.
		StringBuilder builder = new StringBuilder();		
		for (int i = 0; i < response.length; i++) {
			if (response[i]) {
				switch (i) {
				case 0:
					builder.append(mOwner.getString(R.string.ixtetec_monday_abbr));
					builder.append(" ");
					break;
				case 1:
					builder.append(mOwner.getString(R.string.ixtetec_tuesday_abbr));
					builder.append(" ");
					break;
				case 2:
					builder.append(mOwner.getString(R.string.ixtetec_wednesday_abbr));
					builder.append(" ");
					break;
				case 3:
					builder.append(mOwner.getString(R.string.ixtetec_thursday_abbr));
					builder.append(" ");
					break;
				case 4:
					builder.append(mOwner.getString(R.string.ixtetec_friday_abbr));
					builder.append(" ");
					break;
				case 5:
					builder.append(mOwner.getString(R.string.ixtetec_saturday_abbr));
					builder.append(" ");
					break;
				case 6:
					builder.append(mOwner.getString(R.string.ixtetec_sunday_abbr));
					builder.append(" ");
					break;
				default:
					break;
				}
			}
		}
		//没有重复日期时显示未设置
        if (String.valueOf(builder).equals("")) {
            mViewDay.setText(R.string.ixtetec_not_set);
        }else{
            mViewDay.setText(builder);
        }
	}

	/**
	 * Callbacks the row uses to hand changes to its host. The row passes a null fragment for its
	 * own changes, while calls relayed from the settings fragment carry that fragment.
	 */
	public interface Listener {
		public void updateAlarmList(BaseFragment fragment, int index, AlarmData alarmData);
		public void reMoveAlarmList(BaseFragment fragment, AlarmData alarmData);
		public void addAlarmList(BaseFragment fragment,AlarmData alarmData);
	}
}
