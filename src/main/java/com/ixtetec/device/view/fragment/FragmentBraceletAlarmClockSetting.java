/*
 * Edits one alarm for a connected bracelet-type device: an hour and minute picker, a repeat
 * pattern (once, every day, weekdays or chosen days) and a switch bound to the alarm's fond field.
 * The caller passes the alarm, its list position and the device record as arguments, and gets the
 * edited copy back through Listener when the header's save item is tapped. onCreateView copies the
 * alarm, then init wires the views, and initStyle decodes the flag byte into mCycleArray (index 0
 * is Monday, 6 is Sunday) and picks a repeat mode through setCycleData. That method relabels the
 * cycle row and calls timeDis, which shows how long until the alarm next rings. The connection
 * panel enables or greys out the form, and three logic-module listeners refresh that panel on
 * Bluetooth login until onDestroy removes them.
 */
package com.ixtetec.device.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.AlarmData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DateUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.view.ChildClickableRelativeLayout;
import com.ixtetec.framework.view.RoundRelativeLayout;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.UIHead;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The arguments must carry "DeviceData", because init reads its desc and typeId without a null
 * check. "alarmData" and "alarmIndex" are optional, and setListener must be called before save or
 * the result is dropped.
 */
public class FragmentBraceletAlarmClockSetting extends BaseFragment
{
	private UIHead mViewHead;
    private WheelView mViewWheelView1;
    private WheelView mViewWheelView2;
    
    private TextView mViewTimeDis;
    private TextView mViewCycleDesc;
    private TextView mViewItemSubDesc;
	private SwitchBtn mViewSwitchBtn;
	private RelativeLayout mViewCycleItem;
	private ImageView mViewMonday;
	private ImageView mViewTuesday;
	private ImageView mViewWednesday;
	private ImageView mViewThursday;
	private ImageView mViewFriday;
	private ImageView mViewSaturday;
	private ImageView mViewSunday;
	private TextView mViewConfirm;
	private TextView mViewSaveBtn;
	private LinearLayout mViewBraceletConnectView;
	private UIBraceletConnectState mViewBraceletConnect;
	private ChildClickableRelativeLayout mViewContent;
	
	// 周期Boolean数组
	private boolean[] mCycleArray = new boolean[7];
	// 自定义Boolean数组
	private boolean[] mCustomArray = new boolean[7];
	
	/**
	 * Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7), read once in initStyle and then reused by
	 * setCycleData and timeDis for the rest of the fragment's life.
	 */
	private int week;
    // 是否打开
    private boolean openMode = true;
    // 是否单次
    private boolean isOnly = false;
    // 闹钟数据
    private AlarmData mAlarmData = null;
    // 设备信息
    private DeviceInfoData mDeviceData;
    /**
     * Receives the edited alarm on save; with no listener set, the save item does nothing visible.
     */
    private Listener mListener = null;
    
    private int mYear, mMonth, mDay;
    /**
     * Position in the caller's alarm list; -1 means a new alarm, so save calls addAlarmList
     * instead of updateAlarmList.
     */
    private int mIndex = -1;
    
    /**
     * Set in onStop so that onResume refreshes the connection panel only after a real stop, not on
     * the first resume after creation.
     */
    private boolean mIsStop=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_alarm_clock_setting, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            AlarmData alarmData = (AlarmData) bundle.getSerializable("alarmData");
            // Missing or absent "alarmIndex" leaves -1, which marks this as a new alarm.
            mIndex = bundle.getInt("alarmIndex",-1);
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
            //当前闹钟
            if(alarmData!=null){
            	// The field-by-field copy means the wheels, switch and cycle choices change only
            	// this fragment's object until save hands it to the listener. If no alarm was
            	// passed, mAlarmData stays null, which is what makes initStyle build a new one.
            	mAlarmData = new AlarmData();
                mAlarmData.open = alarmData.open;
                mAlarmData.id = alarmData.id;
                mAlarmData.flag = alarmData.flag;
                mAlarmData.fond = alarmData.fond;
                mAlarmData.time = alarmData.time;
                
            }
        }
        // findView must run before init, since init and initStyle use every view it looks up.
        findView();
        init();

        // On recreation from saved state, goBack() runs right after the views are built; mListener
        // is set only through setListener, so a recreated instance would have none.
        if (savedInstanceState != null) {
            goBack();
        }
        return mView;
    }

    private void findView() {
        mViewHead = (UIHead) mView.findViewById(R.id.view_head);
        mViewWheelView1=(WheelView)mView.findViewById(R.id.wheelView1);
        mViewWheelView2=(WheelView)mView.findViewById(R.id.wheelView2);
        mViewTimeDis= (TextView)mView.findViewById(R.id.bracelet_alarm_clock_setting_timeDis);
        mViewCycleDesc= (TextView)mView.findViewById(R.id.bracelet_alarm_clock_setting_cycle);
        mViewItemSubDesc= (TextView)mView.findViewById(R.id.bracelet_alarm_clock_item_sub_desc);
        mViewSwitchBtn=(SwitchBtn)mView.findViewById(R.id.bracelet_alarm_clock_setting_switch_btn);
        mViewCycleItem=(RelativeLayout)mView.findViewById(R.id.bracelet_alarm_clock_setting_cycle_item);
        
        mViewContent=(ChildClickableRelativeLayout)mView.findViewById(R.id.content_view);
        mViewBraceletConnectView=(LinearLayout) mView.findViewById(R.id.bracelet_bind_view);
    }

    private void init() {
        // Each registration is keyed by this class's name and undone in onDestroy; the three
        // listeners differ only in which device typeId they react to.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, this.getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, this.getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, this.getClass().getName());

        mViewHead.setOnClickButtonListener(OnHead);
        mViewCycleItem.setOnClickListener(OnCycle);
        mViewSwitchBtn.setOnMbClickListener(OnSwitch);
        
        mViewHead.setTitle(mContext.getResources().getString(R.string.ixtetec_bracelet_setting_alarm_clock_setting));
        // The layout's own text serves as the format pattern, and the device's desc is filled into
        // it.
        mViewItemSubDesc.setText(String.format(mViewItemSubDesc.getText().toString(),mDeviceData.desc));
        
        ArrayList<Integer> strIds = new ArrayList<Integer>();
        ArrayList<Integer> styles = new ArrayList<Integer>();
        strIds.add(R.string.ixtetec_save);
        styles.add(1);
        // Exactly one title is passed, so element 0 is the save item; its clicks arrive at
        // OnHead.onClickItem.
        mViewSaveBtn = (TextView) mViewHead.addRightItemWithTitleId(strIds, styles).get(0);
        if(null != mViewSaveBtn) {
            mViewSaveBtn.setTextColor(mContext.getResources().getColor(R.color.ixtetec_app_light));
        }           
        
        // The panel is created after mViewSaveBtn and mViewContent exist, because its callbacks
        // change both.
        mViewBraceletConnect= new UIBraceletConnectState(mContext,this,mDeviceData.typeId);
        mViewBraceletConnectView.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(mBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();
        
        // Runs last, since it fills the wheels, switch and cycle label that the earlier steps
        // located.
        initStyle();
    }
    
    /**
     * Must be called by the host before the user saves; it is not restored on recreation.
     */
    public void setListener(Listener listener)
    {
    	mListener = listener;
    }
    
    /**
     * Bind success shows save and makes the form clickable at full opacity; disconnect hides save,
     * blocks child clicks and dims the form to 0.3 alpha on a grey background.
     */
    UIBraceletConnectState.CallBack mBraceletCallback=new UIBraceletConnectState.CallBack() {
		
		@Override
		public void braceletBindSuccess() {
			mViewSaveBtn.setVisibility(View.VISIBLE);
			mViewContent.setChildClickable(true);
			mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
			mViewContent.setAlpha(1);
		}
		
		@Override
		public void braceletBindDis() {
			mViewSaveBtn.setVisibility(View.GONE);
			mViewContent.setChildClickable(false);
			mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
			mViewContent.setAlpha(0.3f);
		}
	};
    
    private void initStyle(){
    	Calendar calendar = Calendar.getInstance();
    	// 获得星期
    	week = calendar.get(Calendar.DAY_OF_WEEK);
    	
    	// Converts to a Monday-based day, 1 for Monday to 7 for Sunday, so that tmpweek - 1 is
    	// today's index in mCycleArray. For example, Sunday gives week 1, so tmpweek is 0 and then
    	// becomes 7.
    	int tmpweek = week - 1;
    	if (tmpweek == 0) {
    		tmpweek = 7;
		}
    	
    	// 如果是新闹钟
    	if (mAlarmData == null) 
    	{
    		// A new alarm starts as one-shot and on, with id -1 and the current hour and minute.
    		isOnly = true;	
    		int hour = calendar.get(Calendar.HOUR_OF_DAY);
    		int min = calendar.get(Calendar.MINUTE);
    		//设置当前闹钟
    		mYear=calendar.get(Calendar.YEAR);
    		mMonth=calendar.get(Calendar.MONTH)+1;
    		mDay=calendar.get(Calendar.DAY_OF_MONTH);
    		
    		mAlarmData = new AlarmData();
    		mAlarmData.open = true;
    		
    		mAlarmData.id=-1;
    		// The target equals the current minute, so getTime's curtime >= tarTime branch moves
    		// it to the same time tomorrow.
    		mAlarmData.time = getTime(hour, min);
    		for (int i = 0; i < 7; i++) {
				// Marks today and the following day, for example Wednesday (tmpweek 3) sets
				// indices 2 and 3. On Sunday (tmpweek 7) the following day wraps to Monday, index 0.
				mCycleArray[i] = i + 1 == tmpweek||i==tmpweek % 7;
			}
    		// Same one-shot flag value that setCycleData(1) writes, so save leaves it untouched
    		// while isOnly is true.
    		mAlarmData.flag = Byte.parseByte(String.valueOf(StringUtil.binaryToDecimal(String.valueOf("0000000"))));
    		// timeDis is not called on this path, so the countdown keeps its layout text until a
    		// wheel or cycle choice changes; the cycle label and switch are not set here either.
    		initWheelView(hour, min);

    		return;
		}
    	
    	// 设置当前闹钟
    	String [] time=DateUtil.getDateInfo(mAlarmData.time);
    	// getDateInfo's result is indexed as year, month, day, hour and minute strings, all parsed
    	// with Integer.parseInt.
    	mYear=Integer.parseInt(time[0]);
		mMonth=Integer.parseInt(time[1]);
		mDay=Integer.parseInt(time[2]);
		int hour=Integer.parseInt(time[3]);
		int min=Integer.parseInt(time[4]);
		// 初始化wheelview
		initWheelView(hour, min);
		// The switch shows fond, and OnSwitch writes fond back, so fond is the field the on/off
		// control edits.
		mViewSwitchBtn.initStyle(mAlarmData.fond);
		
    	 // 如果是单次
		if (mAlarmData.flag == 0) 
		{
			// The stored day bits are ignored for a one-shot alarm; setCycleData(1) rebuilds
			// mCycleArray as today plus the following day.
			setCycleData(1);
		}
		else {
			
			// The decoding below treats the binary string's last character as Monday, and a string
			// shorter than seven characters has its missing high positions set to false.
			String binaryFlag=StringUtil.decimalToBinary(mAlarmData.flag);
			
	    	int size=binaryFlag.length();
	    	
	    	int falseBase=0;
	    	if(size!=7){
	    		falseBase=7-size;
	    	}

	    	// Walks the string from its right end: i = size reads the last character into index 0.
	    	// For example, "101" (size 3) gives Monday true, Tuesday false and Wednesday true.
	    	for (int i = size; i > 0; i--)
			{
				String temp = String.valueOf(binaryFlag.charAt(i - 1));
				if ("0".equals(temp))
					mCycleArray[size-i] = false;
				else if ("1".equals(temp))
					mCycleArray[size-i] = true;
			}
	    	
	    	// Clears the indices above the string's length; for "101", falseBase is 4, so indices
	    	// 6, 5, 4 and 3 become false.
	    	for(int i=1;i<=falseBase;i++){
	    		mCycleArray[7-i]=false;
	    	}
			//循环显示,每天
	    	if("1111111".equals(binaryFlag))
			{
				setCycleData(2);
			}
	    	//循环显示，工作日
			else if("11111".equals(binaryFlag))
			{
				// String equality, so this matches only five ones with nothing before them,
				// meaning Monday to Friday with Saturday and Sunday off.
				setCycleData(3);
			}
			else {
				// Any other pattern is shown as a custom selection; mCustomArray is filled first
				// because setCycleData(4) copies from it back into mCycleArray.
				for (int i = 0; i < mCycleArray.length; i++) {
					mCustomArray[i] = mCycleArray[i];
				}
				setCycleData(4);
			}
			
		}
    }
	  /**
     * 根据时、分取得未来一个时间对象
     * 
     * @param hour
     * @param min
     * @return
     */
    private long getTime(int hour, int min)
    {
    	// Returns the epoch milliseconds of the next occurrence of hour:min. At 08:30, a target of
    	// 07:00 gives tomorrow at 07:00, 09:00 gives today at 09:00, and 08:30 itself gives
    	// tomorrow.
    	Calendar calendar = Calendar.getInstance();
    	// 当前时间
    	int curtime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    	// 目标时间
    	int tarTime = hour * 60 + min;

    	// 如果当前时间不早于目标时间,则拿到明天的时间
    	if(curtime>=tarTime)
    	{
    		// Tomorrow is taken as 24 hours after DateUtil.getCurServerDate(), not after the
    		// device calendar that supplied curtime.
    		calendar.setTimeInMillis(DateUtil.getCurServerDate() + 24 * 60 * 60 * 1000);
    	}
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, min);
    	// Only the seconds are cleared, after the day is chosen, so the hour and minute land on
    	// that day.
    	calendar.set(Calendar.SECOND, 0);
    	return calendar.getTimeInMillis();
    }

    /**
     * Both wheels share one style and show plain unpadded numbers, 0 to 23 and 0 to 59.
     */
    private void initWheelView(int hour, int min) {
    	int color = mContext.getResources().getColor(R.color.ixtetec_app_light);
    	int backgroundcolor = mContext.getResources().getColor(R.color.ixtetec_dialog_bg);
    	
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = color;
        style.textColor = Color.GRAY;
        style.holoBorderColor = mContext.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth = WheelUtils.dip2px(mContext, 0.25f);
        style.selectedTextSize = 25;
        style.backgroundColor = backgroundcolor;
        style.textSize = 14;
        int hourSelection=0;
        int minSelection = 0;
        ArrayList<String> hourList=new ArrayList<String>();
        ArrayList<String> minList=new ArrayList<String>();
        // The selection stays 0 if hour is outside 0 to 23; the same holds for min and the minute
        // list.
        for(int i=0;i<=23;i++){
        	if(i==hour){
        		hourSelection=i;
        	}
        	hourList.add(String.valueOf(i));
        }
        for(int i=0;i<=59;i++){
        	if(i==min){
        		minSelection=i;
        	}
        	minList.add(String.valueOf(i));
        }
            
        ArrayWheelAdapter arrayWheelAdapter1 = new ArrayWheelAdapter<String>(mContext);
        ArrayWheelAdapter arrayWheelAdapter2 = new ArrayWheelAdapter<String>(mContext);
        mViewWheelView1.setWheelAdapter(arrayWheelAdapter1);
        mViewWheelView2.setWheelAdapter(arrayWheelAdapter2);
        
        mViewWheelView1.setSkin(WheelView.Skin.Holo);
        mViewWheelView2.setSkin(WheelView.Skin.Holo);
        mViewWheelView1.setWheelData(hourList);
        mViewWheelView2.setWheelData(minList);
        mViewWheelView1.setStyle(style);
        mViewWheelView2.setStyle(style);
        // Five rows visible per wheel.
        mViewWheelView1.setWheelSize(5);
        mViewWheelView2.setWheelSize(5);
        mViewWheelView1.setSelection(hourSelection);
        mViewWheelView2.setSelection(minSelection);
        
		/** 时*/
		mViewWheelView1.setExtraText(mContext.getResources().getString(R.string.ixtetec_time_hour),color, WheelUtils.dip2px(mContext, 8), WheelUtils.dip2px(mContext, 20));
		/** 分*/
		mViewWheelView2.setExtraText(mContext.getResources().getString(R.string.ixtetec_time_min), color, WheelUtils.dip2px(mContext, 8), WheelUtils.dip2px(mContext, 20));
		// Attached after setSelection, so the initial selection does not trigger timeDis through
		// this listener.
		mViewWheelView1.setOnWheelItemSelectedListener(OnWheel);
		mViewWheelView2.setOnWheelItemSelectedListener(OnWheel);	
    }
    
    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener()
	{
		@Override
		public void onBack() {
			// Leaves without notifying mListener, so edits are discarded.
			goBack(false);
		}

		@Override
		public void onClickItem(View v) 
		{
			// Wheel items are the strings built in initWheelView, so the selected item parses
			// straight back to the hour and minute.
			int hour=Integer.parseInt((String)mViewWheelView1.getSelectionItem());
			int min=Integer.parseInt((String)mViewWheelView2.getSelectionItem());
			// Recomputed at save time, so the stored time is always the next occurrence counted
			// from the moment of saving.
			mAlarmData.time=getTime(hour,min);
			// For a one-shot alarm the flag keeps the one-shot value set earlier; only repeating
			// modes encode mCycleArray into the byte.
			if(!isOnly){				
				mAlarmData.flag=StringUtil.getByte(mCycleArray);
			}	
			if(mListener!=null){
				// The fragment passes itself along with the alarm.
				if(mIndex!=-1){
					mListener.updateAlarmList(FragmentBraceletAlarmClockSetting.this, mIndex, mAlarmData);
				}
				else{
					mListener.addAlarmList(FragmentBraceletAlarmClockSetting.this,mAlarmData);
				}				
			}
		}
	};
	
    private final WheelView.OnWheelItemSelectedListener<?> OnWheel = new WheelView.OnWheelItemSelectedListener()
    {
		@Override
		public void onItemSelected(int position, Object o) {
			// Either wheel changing refreshes the countdown text.
			timeDis();
		}
    };
	
	private final IxtetecOnMultiClickListener OnCycle = new IxtetecOnMultiClickListener()
	{
		@Override
		public void onMultiClick(View v) {
			// Opens the first-level repeat chooser; its choices end in setCycleData.
			alarmCycleDialog1();
		}
	};
	
	private final SwitchBtn.OnMClickListener OnSwitch = new SwitchBtn.OnMClickListener() {

        @Override
        public void onClick(boolean isOpen) {
            mAlarmData.fond = isOpen;
        }

    };
	
	/**
	 * A bottom sheet with rounded 4dp corners. The first three options apply at once and close it,
	 * and the custom option hands over to alarmCycleDialog2.
	 */
	private void alarmCycleDialog1() 
	{
		final RoundRelativeLayout contentView = (RoundRelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_alarm_cycle1, null);
		int r = DisplayUtil.dp2px(4);
		contentView.setRadius(r, r, r, r);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(contentView);
		
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		
		final RelativeLayout mViewOnly = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_only);
		final RelativeLayout mViewEveryDay = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_every_day);
		final RelativeLayout mViewWorkday = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_work_day);
		final RelativeLayout mViewCustom = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_custom);
		
		mViewOnly.setOnClickListener(new IxtetecOnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setCycleData(1);
				dialog.dismiss();
			}
		});
		
		mViewEveryDay.setOnClickListener(new IxtetecOnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setCycleData(2);
				dialog.dismiss();
			}
		});
		
		mViewWorkday.setOnClickListener(new IxtetecOnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				setCycleData(3);
                dialog.dismiss();
			}
		});
		
		mViewCustom.setOnClickListener(new IxtetecOnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				// Dismissed before the second dialog opens, so only one sheet is shown at a time.
				dialog.dismiss();
				alarmCycleDialog2();				
			}
		});
		
		dialog.show(); 
	}
	
	private void alarmCycleDialog2() 
	{
		// Seeds mCustomArray from the committed days so that edits happen on a copy; cancel then
		// leaves mCycleArray unchanged. In one-shot mode this preselects today and the following
		// day.
		boolean isSelectedDay = false;
		for(int i = 0;i < 7; i++) {
			isSelectedDay |= mCycleArray[i];
			mCustomArray[i] = mCycleArray[i];
		}
		
		View contentView  = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_alarm_cycle2, null);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(contentView);
		
		final AlertDialog dialog = builder.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		
		// 星期一
		mViewMonday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_monyday);
		// Only selected days are tinted here; unselected icons keep whatever tint the layout gives
		// them.
		if(mCustomArray[0])
			mViewMonday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		//星期二
		mViewTuesday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_tuesday);
		if(mCustomArray[1])
			mViewTuesday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		// 星期三
		mViewWednesday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_wednesday);
		if(mCustomArray[2])
			mViewWednesday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		//星期四
		mViewThursday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_thursday);
		if(mCustomArray[3])
			mViewThursday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		//星期五
		mViewFriday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_friday);
		if(mCustomArray[4])
			mViewFriday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		//星期六
		mViewSaturday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_saturday);
		if(mCustomArray[5])
			mViewSaturday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		//星期日
		mViewSunday = (ImageView) contentView.findViewById(R.id.ixtetec_dialog_alarm_sunday);
		if(mCustomArray[6])
			mViewSunday.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
		
		// 个性化监听
        RelativeLayout mViewMondayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_monyday_view);
        RelativeLayout mViewTuesdayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_tuesday_view);
        RelativeLayout mViewWednesdayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_wednesday_view);
        RelativeLayout mViewThursdayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_thursday_view);
        RelativeLayout mViewFridayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_friday_view);
        RelativeLayout mViewSaturdayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_saturday_view);
        RelativeLayout mViewSundayItem = (RelativeLayout) contentView.findViewById(R.id.ixtetec_dialog_alarm_sunday_view);
        
        // All seven rows share one listener, which tells them apart by view id.
        mViewMondayItem.setOnClickListener(OnCycleCustomItem);
        mViewTuesdayItem.setOnClickListener(OnCycleCustomItem);
        mViewWednesdayItem.setOnClickListener(OnCycleCustomItem);
        mViewThursdayItem.setOnClickListener(OnCycleCustomItem);
        mViewFridayItem.setOnClickListener(OnCycleCustomItem);
        mViewSaturdayItem.setOnClickListener(OnCycleCustomItem);
        mViewSundayItem.setOnClickListener(OnCycleCustomItem);
		
		TextView mViewCancel = (TextView) contentView.findViewById(R.id.cancel);
		mViewCancel.setOnClickListener(new IxtetecOnMultiClickListener() {			
			@Override
			public void onMultiClick(View v) {
				// Closing without setCycleData keeps the previous repeat pattern; mCustomArray is
				// reseeded on the next open.
				dialog.dismiss();
			}
		});
		
		mViewConfirm = (TextView) contentView.findViewById(R.id.confirm);
		mViewConfirm.setOnClickListener(new IxtetecOnMultiClickListener() {			
			@Override
			public void onMultiClick(View v) {
				// Commits mCustomArray into mCycleArray, relabels the row and refreshes the
				// countdown.
				setCycleData(4);
				dialog.dismiss();
			}
		});
		// Confirm starts disabled if no day is set; setCustomStyle re-evaluates it after every
		// toggle.
		mViewConfirm.setEnabled(isSelectedDay);
		
		dialog.show(); 
	}
	
	IxtetecOnMultiClickListener OnCycleCustomItem = new IxtetecOnMultiClickListener() {

        @Override
        public void onMultiClick(View v) {
            // Maps each row to its index, Monday 0 through Sunday 6, matching mCycleArray and the
            // stored icon fields.
            int id = v.getId();
            if (id == R.id.ixtetec_dialog_alarm_monyday_view) {
                setCustomStyle(mViewMonday,0);
            } else if (id == R.id.ixtetec_dialog_alarm_tuesday_view) {
                setCustomStyle(mViewTuesday,1);
            } else if (id == R.id.ixtetec_dialog_alarm_wednesday_view) {
                setCustomStyle(mViewWednesday,2);
            } else if (id == R.id.ixtetec_dialog_alarm_thursday_view) {
                setCustomStyle(mViewThursday,3);
            } else if (id == R.id.ixtetec_dialog_alarm_friday_view) {
                setCustomStyle(mViewFriday,4);
            } else if (id == R.id.ixtetec_dialog_alarm_saturday_view) {
                setCustomStyle(mViewSaturday,5);
            } else if (id == R.id.ixtetec_dialog_alarm_sunday_view) {
                setCustomStyle(mViewSunday,6);
            }
        }
    };
    
    /**
     * Toggles one day in mCustomArray and recolours its icon: ixtetec_text_dark when off and
     * ixtetec_app_light when on. It relies on the icon and confirm fields that alarmCycleDialog2
     * just set.
     */
    private void setCustomStyle(ImageView imageView,int i){
    	if(mCustomArray[i]){
    		imageView.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_dark));
			mCustomArray[i] = false;
    	}
    	else{
    		imageView.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
			mCustomArray[i] = true;
    	}
    	
    	// Keeps confirm disabled while no day is chosen, so an empty custom pattern cannot be
    	// committed.
    	boolean isSelectedDay = false;
		for(int j = 0;j < 7; j++) {
			isSelectedDay |= mCustomArray[j];
		}
		mViewConfirm.setEnabled(isSelectedDay);
    }
	
	/**
	 * 循环选择
	 * @param index
	 */
	private void setCycleData(int index)
	{
		// Mode 1 is once, 2 every day, 3 Monday to Friday and 4 the custom days. Each mode sets
		// isOnly, rewrites mCycleArray and the label, and then refreshes the countdown, which
		// reads mCycleArray; any other value does nothing.
		switch (index) {
		case 1:
			isOnly = true;
			mViewCycleDesc.setText(R.string.ixtetec_alarm_clock_cycle_only);
			// 单次的标志为0
			mAlarmData.flag=Byte.parseByte(String.valueOf(StringUtil.binaryToDecimal(String.valueOf("0000000"))));

			int tmpweek = week - 1;
			if (tmpweek == 0) {
				tmpweek = 7;
			}
			for (int i = 0; i < 7; i++) {
				// Same today-and-following-day marking as initStyle, so timeDis picks today if the
				// chosen time is still ahead, and otherwise the following day.
				if (i + 1 == tmpweek||i==tmpweek % 7) {
					mCycleArray[i] = true;
				} else {
					mCycleArray[i] = false;
				}
			}
            timeDis();
			break;
		case 2:
			isOnly = false;
			mViewCycleDesc.setText(R.string.ixtetec_alarm_clock_cycle_every_day);
			for (int i = 0; i < 7; i++) {
				mCycleArray[i] = true;
			}
            timeDis();
			break;
		case 3:
			isOnly = false;
			mViewCycleDesc.setText(R.string.ixtetec_alarm_clock_cycle_work_day);
			for (int i = 0; i < 7; i++) {
				// Indices 0 to 4 are Monday to Friday.
				if (i < 5) {
					mCycleArray[i] = true;
				} else {
					mCycleArray[i] = false;
				}
			}
            timeDis();
			break;
		case 4:
			isOnly = false;
			// mCustomArray must already hold the wanted days, as alarmCycleDialog2 or initStyle
			// ensure.
			for (int i = 0; i < mCustomArray.length; i++) {
				mCycleArray[i] = mCustomArray[i];
			}
			StringBuilder str = new StringBuilder();
			
			for (int i = 0; i < mCycleArray.length; i++) {
				if(mCycleArray[i]){
					switch (i) {
					case 0:
						str.append(getString(R.string.ixtetec_monday_abbr));
						str.append(" ");
						break;
					case 1:
						str.append(getString(R.string.ixtetec_tuesday_abbr));
						str.append(" ");
						break;
					case 2:
						str.append(getString(R.string.ixtetec_wednesday_abbr));
						str.append(" ");
						break;
					case 3:
						str.append(getString(R.string.ixtetec_thursday_abbr));
						str.append(" ");
						break;
					case 4:
						str.append(getString(R.string.ixtetec_friday_abbr));
						str.append(" ");
						break;
					case 5:
						str.append(getString(R.string.ixtetec_saturday_abbr));
						str.append(" ");
						break;
					case 6:
						str.append(getString(R.string.ixtetec_sunday_abbr));
						str.append(" ");
						break;
					default:
						break;
					}
				}
			}
			
			// Each abbreviation is followed by a space, so the label ends with a trailing space.
			mViewCycleDesc.setText(str);
            timeDis();
			break;
		default:
			break;
		}
	}

    /***
     * 时间距离当前多久
     *
     */
    private void timeDis(){
    	
        // Builds the countdown as a day count from mCycleArray plus an hour and minute difference
        // from now to the wheel selection, then normalises the total minutes.
        Calendar calendar = Calendar.getInstance();
        int curHr=calendar.get(Calendar.HOUR_OF_DAY);
        int curmin=calendar.get(Calendar.MINUTE);

        int selectHr=Integer.parseInt((String)mViewWheelView1.getSelectionItem());
        int selectMin=Integer.parseInt((String)mViewWheelView2.getSelectionItem());

        // 找到的周期日(1-7)，0为未找到
        int day = 0;
        int i = 0;
        int hour = 0;
        int minute = 0;
        
        int tmpweek = week - 1;
		if (tmpweek == 0) {
			tmpweek = 7;
		}
		
		
		// Hours until the selected hour, wrapping past midnight. For example, at 10:30 with 09:15
		// selected, this gives 24 - 1 = 23.
		hour=selectHr<curHr?24-(curHr-selectHr):selectHr-curHr;
		
		// Minutes borrow an hour when they do not move forward. For 10:30 to 09:15 this gives 60 -
		// 15 = 45 and hour 22, which is 22h45m. An equal time gives hour -1, wrapped to 23, with
		// 60 minutes.
		minute=selectMin<=curmin?(60-(curmin-selectMin)):selectMin-curmin;
		if(selectMin<=curmin){
			hour=hour-1<0?24+(hour-1):hour-1;
		}
        
        //当前时分时间大于选择时间
        if(selectHr<curHr||(selectHr==curHr&&selectMin<=curmin)){
			// The chosen time has passed today, so the search starts at index tmpweek, which is
			// tomorrow, and day becomes the Monday-based number of the first enabled day.
			for(int j=tmpweek;j<mCycleArray.length;j++){
				if(mCycleArray[j]){
					day = j + 1;
					break;
				}
			}

        	i=day-tmpweek;
        	i=i<0?7+i:i;
			// 没找到未来周期
			if(day==0){
				// Nothing is enabled from tomorrow through Sunday, so the search wraps to next
				// week's first enabled day.
				for(int j=0;j<mCycleArray.length;j++){
					if(mCycleArray[j]){
						day = j + 1;
						break;
					}
				}

				i=7-tmpweek+day;
			}
			// The hour and minute part already runs past midnight into the next day, so one day is
			// taken off. For example, Wednesday 10:30, 09:15 selected and weekdays set gives day
			// 4, then i = 1 and then 0, for 0d22h45m.
			i=i-1;
        }
        else{
			// The chosen time is still ahead, so today's own index, tmpweek - 1, is included and
			// no day is subtracted.
			for(int j=tmpweek-1;j<mCycleArray.length;j++){
				if(mCycleArray[j]){
					day = j + 1;
					break;
				}
			}
        	i=day-tmpweek;
        	i=i<0?7+i:i;

			// 没找到则取下一周的第一个周期
			if(day==0){
				for(int j=0;j<mCycleArray.length;j++){
					if(mCycleArray[j]){
						day = j + 1;
						break;
					}
				}

				// For example, Saturday (tmpweek 6) at 10:00 with 11:00 selected and weekdays set
				// finds nothing in indices 5 to 6, so the search wraps to Monday and i = 7 - 6 + 1
				// = 2, for 2d1h0m.
				i=7-tmpweek+day;
			}
        }
        
        // Total minutes split into days, hours and minutes; this also folds a 60-minute remainder.
        // For example, 0 days, 23 hours and 60 minutes is 1440 minutes, which shows as 1d0h0m.
        int days = (i * 24 * 60 + hour * 60 + minute);
        int d = days / (24 * 60);
        int h = days % (24 * 60) / 60;
        int m = days % 60;
        String result = String.format(getResources().getString(R.string.ixtetec_time_distance), d,h,m);
        mViewTimeDis.setText(result);
    }

    private final LogicMine.Listener mMineListener= new LogicMine.Listener() {
        @Override
        public void OnBTLogin(int state) {
        	 // Only reacts for the device type this module serves, typeId 1; the other two
        	 // listeners use 2 and 3.
        	 if(mDeviceData.typeId==1){
        		 mViewBraceletConnect.initBraceletConnect();	
			}
        }
    };
    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
    	
        @Override
        public void OnBTLogin(int state) {
        	 if(mDeviceData.typeId==2){
        		 mViewBraceletConnect.initBraceletConnect();	
			}
        }
    };
    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener() {
    	
        @Override
        public void OnBTLogin(int state) {
        	 if(mDeviceData.typeId==3){
        		 mViewBraceletConnect.initBraceletConnect();	
			}
        }
    };
    
    /**
     * updateAlarmList is used when an alarmIndex was supplied, and addAlarmList for a new alarm;
     * both receive this fragment's copy of the alarm.
     */
    public interface Listener {
     	public void updateAlarmList(BaseFragment fragment,int index, AlarmData alarmData);
    	public void addAlarmList(BaseFragment fragment,AlarmData alarmData);   	
    }
    
    @Override
	public void onDestroy()
    {
    	// Removes the listeners that init registered, so the logic modules stop calling into a
    	// destroyed fragment.
    	LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
    	LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
    	LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);
    	super.onDestroy();
    }
    
    @Override
    public void onStop()
    {
        // Marks the stop so the next onResume refreshes the connection panel.
        mIsStop = true;
        super.onStop();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The first resume after creation is skipped, because init already called
        // initBraceletConnect.
        if(!mIsStop)  return;
        mViewBraceletConnect.initBraceletConnect();	
        mIsStop=false;
    }
}
