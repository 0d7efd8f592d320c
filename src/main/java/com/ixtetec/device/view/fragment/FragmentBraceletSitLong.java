/*
 * Runs the settings screen for a band's sit-long reminder: an on/off switch, a second switch,
 * start and end hours, and a set of weekdays. setHandRingSettingData copies the stored walkRemind
 * record from LogicMine into the fields and redraws the switches and labels. Each edit made
 * through the switches or the hour and weekday dialogs changes those fields and calls sendBT.
 * sendBT writes them to the device over Bluetooth; if the device accepts them, sendUpdate passes
 * the same values to LogicMine. Either way the screen then reloads from the stored record.
 * Listeners on three logic managers refresh the connection widget, and that widget's callback
 * turns the settings body on or off.
 */
package com.ixtetec.device.view.fragment;

import android.graphics.Color;
import android.graphics.Rect;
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
import android.widget.Toast;

import com.ixtetec.bluetooth.BlueToothBase;
import com.ixtetec.bluetooth.BlueToothHandring;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.logic.LogicFitnessRing;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.WalkRemindData;
import com.ixtetec.device.view.ui.IxtetecOnMultiClickListener;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.StringUtil;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.ChildClickableLinearLayout;
import com.ixtetec.framework.view.SwitchBtn;
import com.ixtetec.framework.view.TDScrollView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.util.WheelUtils;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/************************************************************************
 * @desc    久坐提醒
 *
 ***********************************************************************/

public class FragmentBraceletSitLong extends BaseFragment
{
    // view
    private RelativeLayout mViewHead;
    private View mViewBack;
    private TDScrollView mViewScroll;
    private RelativeLayout mViewHeadInfo;
    private final Rect mImgOriginalRect = null;
    private SwitchBtn mViewSitLongOpenBtn;
    private SwitchBtn mViewNotRemindBtn;
    private RelativeLayout mViewStartLayout;
    private RelativeLayout mViewEndLayout;
    private RelativeLayout mViewNoRemindLayout;
    private RelativeLayout mViewCycleLayout;
    private TextView mViewCycleDesc;
    private TextView mViewStartTime;
    private TextView mViewEndTime;
    /**
     * Container that receives the UIBraceletConnectState widget built in init.
     */
    private LinearLayout mViewBraceletConnectView;
    /**
     * Settings body; OnBraceletCallback switches its children's clickability and dims it to 0.3
     * alpha while the band is not bound.
     */
    private ChildClickableLinearLayout mViewContent;
    private UIBraceletConnectState mViewBraceletConnect;
    private TextView mViewBraceletSitLongDesc;

    //闹钟
    private ImageView mViewMonday;
    private ImageView mViewTuesday;
    private ImageView mViewWednesday;
    private ImageView mViewThursday;
    private ImageView mViewFriday;
    private ImageView mViewSaturday;
    private ImageView mViewSunday;

    //滚轮控件
    private WheelView mViewWheelViewHour;

    // data
    private WalkRemindData mWalkRemindDate;
    /**
     * Read from the "DeviceData" argument. typeId (1, 2 or 3) decides which logic manager's login
     * event refreshes the connection widget, and desc is put into the description text.
     */
    private DeviceInfoData mDeviceData;
    /**
     * Whole hours from 0 to 23, loaded from the record's begin and end and replaced from the hour
     * wheel; the minute is always 00.
     */
    private int mStartHour;
    private int mEndHour;
    /**
     * Pending switch states. sendBT sends them, and setHandRingSettingData overwrites them from
     * the stored record.
     */
    private boolean mIsOpen;
    private boolean mIsNoonOpen;
    /**
     * flag is the int day mask, used only to decode mCycleArray. mFlag is its byte form that gets
     * sent, and the weekday dialog's confirm step rebuilds it with StringUtil.getByte.
     */
    private int flag;
    private byte mFlag;

    /**
     * setHandRingSettingData never loads these from the record, so every send carries these fixed
     * values.
     */
    private int mInterval = 60;
    private int mStepNum = 100;

    /**
     * Index 0 is Monday through index 6 Sunday, matching the switch in setCycleStyle and the
     * dialog's icon array.
     */
    private boolean[] mCycleArray = new boolean[7]; //状态数组
    /**
     * Scratch copy edited while the weekday dialog is open; it is copied back only on confirm, so
     * cancel leaves mCycleArray unchanged.
     */
    private boolean[] mCustomArray = new boolean[7]; //状态数组2

    /**
     * Set in onStop so that onResume refreshes the connection widget only after a real stop, not
     * on the first resume.
     */
    private boolean mIsStop = false;

    // logic
    private final LogicMine.Listener mMineListener = new LogicMine.Listener()
    {
        // Only a type-1 device depends on this manager's login, so other types ignore the event.
        @Override
        public void OnBTLogin(int ret)
        {
            if (mDeviceData.typeId == 1)
            {
                mViewBraceletConnect.initBraceletConnect();
            }
        }

        @Override
        public void UpdateHandRingSetting(int ret, String desc)
        {
            // After a successful settings update for a type-1 device, reads the stored open flag
            // again. It then greys out and disables the controls that depend on it, using the same
            // 1.0 and 0.3 alpha rule as init.
            if (ret == 0)
            {
                if (mDeviceData.typeId == 1)
                {
                    boolean isOpen = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind.open;
                    mViewNotRemindBtn.setEnabled(isOpen);
                    mViewNotRemindBtn.setAlpha(isOpen ? 1.0f : 0.3f);
                    mViewStartLayout.setEnabled(isOpen);
                    mViewStartLayout.setAlpha(isOpen ? 1.0f : 0.3f);
                    mViewEndLayout.setEnabled(isOpen);
                    mViewEndLayout.setAlpha(isOpen ? 1.0f : 0.3f);
                    mViewNoRemindLayout.setEnabled(isOpen);
                    mViewNoRemindLayout.setAlpha(isOpen ? 1.0f : 0.3f);
                    mViewCycleLayout.setEnabled(isOpen);
                    mViewCycleLayout.setAlpha(isOpen ? 1.0f : 0.3f);
                }
            }
        }
    };

    /**
     * Same refresh as the LogicMine login listener, but for type-2 devices.
     */
    private final LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener()
    {
        @Override
        public void OnBTLogin(int ret)
        {
            if (mDeviceData.typeId == 2)
            {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    /**
     * Same refresh for type-3 devices.
     */
    private final LogicFitnessRing.Listener mFitnessRingListener = new LogicFitnessRing.Listener()
    {
        @Override
        public void OnBTLogin(int ret)
        {
            if (mDeviceData.typeId == 3)
            {
                mViewBraceletConnect.initBraceletConnect();
            }
        }
    };

    /**
     * mDeviceData has to be read before findView and init run, because init uses its typeId and
     * desc at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.ixtetec_fragment_bracelet_sit_long, null);

        if (this.getArguments() != null)
        {
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
        }

        findView();

        init();

        return mView;
    }

    /**
     * Binds the layout views. It must run before init, which sets listeners on these fields.
     */
    private void findView()
    {
        mViewBack = mView.findViewById(R.id.bracelet_sit_long_back);
        mViewScroll = mView.findViewById(R.id.bracelet_sit_long_scroll);
        mViewHeadInfo = mView.findViewById(R.id.bracelet_sit_long_info);
        mViewHead = mView.findViewById(R.id.bracelet_sit_long_head);
        mViewSitLongOpenBtn = mView.findViewById(R.id.bracelet_sit_long_open_btn);
        mViewNotRemindBtn = mView.findViewById(R.id.bracelet_sit_long_not_remind_btn);
        mViewStartLayout = mView.findViewById(R.id.bracelet_sit_long_start_time);
        mViewEndLayout = mView.findViewById(R.id.bracelet_sit_long_end_time);
        mViewStartTime = mView.findViewById(R.id.bracelet_sit_long_start_desc);
        mViewEndTime = mView.findViewById(R.id.bracelet_sit_long_end_desc);
        mViewNoRemindLayout = mView.findViewById(R.id.bracelet_sit_long_not_remind);
        mViewCycleLayout = mView.findViewById(R.id.bracelet_sit_long_cycle_item);
        mViewCycleDesc = mView.findViewById(R.id.bracelet_sit_long_cycle);
        mViewContent = mView.findViewById(R.id.bracelet_sit_long_content);
        mViewBraceletConnectView = mView.findViewById(R.id.bracelet_bind_view);
        mViewBraceletSitLongDesc = mView.findViewById(R.id.bracelet_sit_long_desc);
    }

    private void init()
    {
        // The layout's description text holds a format placeholder, which is filled with the
        // device's desc.
        mViewBraceletSitLongDesc.setText(String.format(mViewBraceletSitLongDesc.getText().toString(), mDeviceData.desc));

        mViewScroll.setOnScrollChangedListener(OnScroll);
        mViewBack.setOnClickListener(OnBack);
        mViewSitLongOpenBtn.setOnMbClickListener(OnOpen);
        mViewNotRemindBtn.setOnMbClickListener(OnNotRemind);
        mViewStartLayout.setOnClickListener(OnTimeClick);
        mViewEndLayout.setOnClickListener(OnTimeClick);
        mViewCycleLayout.setOnClickListener(OnCycleClick);

        // The header starts fully transparent; OnScroll raises its alpha as the content scrolls
        // under it.
        DisplayUtil.initHeadH(mViewHead);
        mViewHead.getBackground().setAlpha(0);
        // The listeners are registered under this class name and removed again in onDestroyView.
        LogicMgr.Get(LogicMine.class).AddListener(mMineListener, this.getClass().getName());
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, this.getClass().getName());
        LogicMgr.Get(LogicFitnessRing.class).AddListener(mFitnessRingListener, this.getClass().getName());

        // bracelet connect
        mViewBraceletConnect = new UIBraceletConnectState(mContext, this, this.mDeviceData.typeId);
        // The connection widget receives the callback before initBraceletConnect, so the first
        // bind state it reports reaches OnBraceletCallback.
        mViewBraceletConnectView.addView(mViewBraceletConnect);
        mViewBraceletConnect.setCallBack(OnBraceletCallback);
        mViewBraceletConnect.initBraceletConnect();

        // true makes the first draw set the switches without animation.
        setHandRingSettingData(true);
        mViewContent.setVisibility(View.VISIBLE);

        //闹钟关闭时按钮变灰
        boolean isOpen=LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind.open;
        // Controls other than the main switch are usable only while the stored reminder is open;
        // otherwise they are disabled and drawn at 0.3 alpha.
        mViewNotRemindBtn.setEnabled(isOpen);
        mViewNotRemindBtn.setAlpha(isOpen ? 1.0f : 0.3f);
        mViewStartLayout.setEnabled(isOpen);
        mViewStartLayout.setAlpha(isOpen ? 1.0f : 0.3f);
        mViewEndLayout.setEnabled(isOpen);
        mViewEndLayout.setAlpha(isOpen ? 1.0f : 0.3f);
        mViewNoRemindLayout.setEnabled(isOpen);
        mViewNoRemindLayout.setAlpha(isOpen ? 1.0f : 0.3f);
        mViewCycleLayout.setEnabled(isOpen);
        mViewCycleLayout.setAlpha(isOpen ? 1.0f : 0.3f);
    }

    /**
     * Gates the settings body on the band's bind state, so edits can't be made while the band is
     * not bound.
     */
    UIBraceletConnectState.CallBack OnBraceletCallback = new UIBraceletConnectState.CallBack()
    {
        @Override
        public void braceletBindSuccess()
        {
            mViewContent.setChildClickable(true);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            mViewContent.setAlpha(1.0f);
        }

        @Override
        public void braceletBindDis()
        {
            mViewContent.setChildClickable(false);
            mViewContent.setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            mViewContent.setAlpha(0.3f);
        }
    };

    /**
     * Builds the server-side form of the setting. The booleans are sent as 1 or 0, the byte day
     * mask widens to an int, and the object is wrapped in a map under the "walkRemind" key for
     * SendUpdateDeviceSetting.
     */
    private void sendUpdate() {

        //JSON格式 封装数据
        JSONObject jsonObject=new JSONObject();
        int isOpen=mIsOpen ? 1 : 0;
        int isNoonOpen=mIsNoonOpen ? 1 : 0;
        try {
            jsonObject.put("dayflag", mFlag);
            jsonObject.put("open", isOpen);
            jsonObject.put("interval", mInterval);
            jsonObject.put("begintime", mStartHour);
            jsonObject.put("endtime", mEndHour);
            jsonObject.put("stepnum", mStepNum);
            jsonObject.put("noonOpen", isNoonOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //hashMap封装
        Map<String,Object> data=new HashMap<>();
        data.put("walkRemind",jsonObject);

        // Called only from sendBT's success branch, so the stored setting changes only after the
        // device has accepted the values.
        LogicMgr.Get(LogicMine.class).SendUpdateDeviceSetting(data);

     }

    /**
     * Pushes the pending fields to the band. It needs both a live connection and a completed
     * Bluetooth login; without them it shows the failure tip and reloads the stored record.
     */
    private void sendBT()
    {
        if (BlueToothHandring.GetInstance().DeviceIsConnect() && LogicMgr.Get(LogicMine.class).GetIsBTLogin())
        {
            // Writes into a copy of the current walkRemind record (the server's answer to an earlier
            // edit replaces the one the last setHandRingSettingData call took); the copy is stored
            // only once the band accepts it.
            mWalkRemindDate = new WalkRemindData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind);
            mWalkRemindDate.flag = mFlag;
            mWalkRemindDate.open = mIsOpen;
            mWalkRemindDate.interval = mInterval;
            mWalkRemindDate.begin = mStartHour;
            mWalkRemindDate.end = mEndHour;
            mWalkRemindDate.stepnum = mStepNum;
            mWalkRemindDate.noonOpen = mIsNoonOpen;

            // The callback runs when the device answers: 0 means accepted, anything else counts as
            // a failure.
            BTSetting.GetInstance().SendSetWalkRemind(mWalkRemindDate.ToBtData(), new BlueToothBase.Callback()
            {
                @Override
                public void back(int ret)
                {
                    if (ret == 0)
                    {
                        // The device is updated before the server, then the screen redraws from
                        // the stored record with animated switches.
                        LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind = mWalkRemindDate;
                        sendUpdate();
                        setHandRingSettingData(false);
                    }
                    else
                    {
                        // After a failure the screen still reloads from the stored record, so the
                        // controls go back to the stored values.
                        if (getActivity() != null)
                        {
                            Toast.makeText(getActivity(), R.string.ixtetec_bracelet_fail, Toast.LENGTH_SHORT).show();
                        }
                        setHandRingSettingData(false);
                    }
                }
            });
        }
        else
        {
            TipsUtil.show(mContext, mContext.getResources().getString(R.string.ixtetec_bracelet_fail));
            setHandRingSettingData(false);
        }
    }

    /**
     * isLeft only chooses between setting the switches without animation on the first draw and
     * with animation after a send. It leaves everything unchanged if the fragment is detached or
     * no walkRemind record exists.
     */
    private void setHandRingSettingData(boolean isLeft)
    {
        if(!isAdded())
        {
            return;
        }

        // Keeps the stored record; sendBT writes into a copy of the current one.
        mWalkRemindDate = LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData().walkRemind;
        if(mWalkRemindDate == null)
        {
            return;
        }
        mIsOpen = mWalkRemindDate.open;
        mStartHour = mWalkRemindDate.begin;
        mEndHour = mWalkRemindDate.end;

        // 闹钟
        flag = mWalkRemindDate.flag;
        // Cast to byte, so only the low eight bits of the stored mask are kept in mFlag.
        mFlag= (byte) mWalkRemindDate.flag;

        mIsNoonOpen = mWalkRemindDate.noonOpen;

        // true only on the call from init.
        if(isLeft)
        {
            mViewSitLongOpenBtn.initStyleWithoutAni(mIsOpen);
            mViewNotRemindBtn.initStyleWithoutAni(mIsNoonOpen);
        }
        else
        {
            mViewSitLongOpenBtn.initStyle(mIsOpen);
            mViewNotRemindBtn.initStyle(mIsNoonOpen);
        }

        setTimeStyle(1, mStartHour);
        setTimeStyle(2, mEndHour);
        // A zero mask clears all seven days and skips the binary decode.
        if(flag == 0)
        {
            for (int i =0; i < 7; i++)
            {
                mCycleArray[i] = false;
            }
        }
        else
        {
            //十进制转二进制
            String str = StringUtil.decimalToBinary(flag);

            // A string shorter than 7 characters leaves residueLenght days past its length to be
            // cleared by the loop below.
            int strLenght = str.length();
            int residueLenght = 0;
            if (strLenght != 7) {
                residueLenght = 7 - strLenght;
            }

            // Reads the string from its last character backwards, so the last digit goes to
            // Monday. For example "101" gives index 0 true, 1 false and 2 true, and the residue
            // loop then clears indexes 3 to 6.
            for (int i = strLenght; i > 0; i--) {
                if (String.valueOf(str.charAt(i - 1)).equals("0")) {
                    mCycleArray[strLenght - i] = false;
                } else if (String.valueOf(str.charAt(i - 1)).equals("1")) {
                    mCycleArray[strLenght - i] = true;
                }
            }

            //将剩余一周天数选择框设为false
            for (int i = 1; i <= residueLenght; i++) {
                // Clears indexes 6 down to 7 minus residueLenght; with "101" that is indexes 6, 5,
                // 4 and 3.
                mCycleArray[7 - i] = false;
            }
        }
        setCycleStyle();

    }

    /**
     * Joins the abbreviations of the selected days in Monday-to-Sunday order, each followed by a
     * space. For example Monday and Wednesday selected give the Monday abbreviation, a space, the
     * Wednesday abbreviation and a space.
     */
    private void setCycleStyle() {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < mCycleArray.length; i++)
        {
            //数组中对应下标为true的索引转String，用空格隔开拼接成字符串
            if (mCycleArray[i])
            {
                switch (i)
                {
                    case 0:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_monday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 1:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_tuesday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 2:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_wednesday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 3:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_thursday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 4:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_friday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 5:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_saturday_abbr));
                        stringBuilder.append(" ");

                        break;
                    case 6:
                        stringBuilder.append(mContext.getResources().getString(R.string.ixtetec_sunday_abbr));
                        stringBuilder.append(" ");
                        break;
                    default:
                        break;
                }
            }

        }
        String str = String.valueOf(stringBuilder);

        // No day selected leaves the builder empty, so the "not set" string is shown instead.
        if ("".equals(str)) {
            mViewCycleDesc.setText(R.string.ixtetec_not_set);
        } else {
            mViewCycleDesc.setText(stringBuilder);
        }
    }

    //返回
    private final IxtetecOnMultiClickListener OnBack = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            goBack(false);
        }
    };

    //开关
    private final SwitchBtn.OnMClickListener OnOpen = new SwitchBtn.OnMClickListener()
    {
        @Override
        public void onClick(boolean close)
        {
            // The callback's argument becomes the new open state before it is sent. The switch is
            // redrawn from the stored record once the device answers.
            mIsOpen = close;
            sendBT();
        }
    };

    //非工作时段
    private SwitchBtn.OnMClickListener OnNotRemind = new SwitchBtn.OnMClickListener()
    {
        @Override
        public void onClick(boolean close)
        {
            // Same flow for the second switch, which sets mIsNoonOpen.
            mIsNoonOpen = close;
            sendBT();
        }
    };

    //点击时间
    private final IxtetecOnMultiClickListener OnTimeClick = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            int id = v.getId();
            // Both time rows share this listener, and the view id picks the dialog type: 1 for
            // start, 2 for end.
            if (id == R.id.bracelet_sit_long_start_time)  //点击起始时间
            {
                showTimeDialog(1);
            }
            else if (id == R.id.bracelet_sit_long_end_time) //点击结束时间
            {
                showTimeDialog(2);
            }
        }
    };

    //点击周期
    private final IxtetecOnMultiClickListener OnCycleClick = new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            alarmCycleDialog();
        }
    };

    //弹出小时选择框 (type: 1 起始时间, 2 结束时间)
    private void showTimeDialog(final int type)
    {
        // Bottom-anchored dialog with an hour wheel and a single-value minute wheel.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        TextView title = view.findViewById(R.id.dialog_title);

        // A stored hour of 0 counts as unset, so for midnight the wheel opens on the current hour
        // instead.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if(type == 1)
        {
            title.setText(R.string.ixtetec_start_time);
            if (mStartHour != 0)
            {
                hour = mStartHour;
            }
        }
        else if(type == 2)
        {
            title.setText(R.string.ixtetec_end_time);

            if(mEndHour != 0)
            {
                hour = mEndHour;
            }
        }


        // Kept in a field because the confirm listener reads the selected value from it.
        mViewWheelViewHour = view.findViewById(R.id.wheelView_hour);
        WheelView wheelViewMinute = view.findViewById(R.id.wheelView_min);

        initWheelView(type,hour,mViewWheelViewHour,wheelViewMinute);

        //取消按钮
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new IxtetecOnMultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                dialog.dismiss();
            }
        });

        //确定按钮
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new IxtetecOnMultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                //设置时间
                String hour=(String)mViewWheelViewHour.getSelectionItem();
                // The hour wheel's items are "0" to "23", so the selected string always parses to
                // an hour in that range.
                int time = Integer.valueOf(hour);

                if (type == 1)
                {
                    mStartHour = time;
                }
                else if (type == 2)
                {
                    mEndHour = time;
                }

                // The time labels are not changed here. They change only when
                // setHandRingSettingData runs after the device answers.
                sendBT();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //更新UI
    private void setTimeStyle(int timeType,int hour)
    {
         // Shows a whole hour with no zero padding; for example 9 gives "9:00" and 18 gives
         // "18:00".
         String time = hour+":00";
         if (timeType == 1)  //开始时间
        {
            mViewStartTime.setText(time);
        }
        else if (timeType == 2) //结束时间
        {
            mViewEndTime.setText(time);
        }
    }

    //显示闹钟周期
    private void alarmCycleDialog()
    {
        // Starts the dialog's scratch copy from the current selection.
        for (int i=0; i<mCycleArray.length; i++)
        {
            mCustomArray[i] = mCycleArray[i];
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.ixtetec_dialog_alarm_cycle2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);

        // These fields are reassigned each time a dialog opens, so OnCycleCustomItem always tints
        // the icons of the dialog that is showing.
        mViewMonday = view.findViewById(R.id.ixtetec_dialog_alarm_monyday);
        mViewTuesday = view.findViewById(R.id.ixtetec_dialog_alarm_tuesday);
        mViewWednesday = view.findViewById(R.id.ixtetec_dialog_alarm_wednesday);
        mViewThursday = view.findViewById(R.id.ixtetec_dialog_alarm_thursday);
        mViewFriday = view.findViewById(R.id.ixtetec_dialog_alarm_friday);
        mViewSaturday = view.findViewById(R.id.ixtetec_dialog_alarm_saturday);
        mViewSunday = view.findViewById(R.id.ixtetec_dialog_alarm_sunday);

        // Indexed in the same Monday-to-Sunday order as mCycleArray, so index i tints the icon for
        // day i.
        ImageView[] viewCycleList= new ImageView[7];
        viewCycleList[0] = mViewMonday;
        viewCycleList[1] = mViewTuesday;
        viewCycleList[2] = mViewWednesday;
        viewCycleList[3] = mViewThursday;
        viewCycleList[4] = mViewFriday;
        viewCycleList[5] = mViewSaturday;
        viewCycleList[6] = mViewSunday;

        //设置周期图标样式
        for (int i = 0; i < mCycleArray.length; i++)
        {
            // Selected days use the app highlight color and the others the dark text color;
            // setCustomStyle keeps the same pair.
            if(mCycleArray[i])
            {
                viewCycleList[i].setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
            }
            else
            {
                viewCycleList[i].setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_dark));
            }
        }

        RelativeLayout mondayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_monyday_view);
        RelativeLayout tuesdayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_tuesday_view);
        RelativeLayout wednesdayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_wednesday_view);
        RelativeLayout thursdayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_thursday_view);
        RelativeLayout fridayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_friday_view);
        RelativeLayout satudayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_saturday_view);
        RelativeLayout sundayBtn = view.findViewById(R.id.ixtetec_dialog_alarm_sunday_view);

        // One listener serves all seven day rows and tells them apart by view id.
        mondayBtn.setOnClickListener(OnCycleCustomItem);
        tuesdayBtn.setOnClickListener(OnCycleCustomItem);
        wednesdayBtn.setOnClickListener(OnCycleCustomItem);
        thursdayBtn.setOnClickListener(OnCycleCustomItem);
        fridayBtn.setOnClickListener(OnCycleCustomItem);
        satudayBtn.setOnClickListener(OnCycleCustomItem);
        sundayBtn.setOnClickListener(OnCycleCustomItem);

        //取消按钮
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new IxtetecOnMultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {
                // Closing without confirming discards the changes made in mCustomArray.
                dialog.dismiss();
            }
        });

        //确定按钮
        TextView confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new IxtetecOnMultiClickListener()
        {
            @Override
            public void onMultiClick(View v)
            {

                // Commits the scratch selection only on confirm.
                for (int i = 0; i < mCustomArray.length; i++)
                {
                    mCycleArray[i] = mCustomArray[i];
                }

                // Packs the seven booleans into the byte day mask that sendBT and sendUpdate send.
                mFlag=StringUtil.getByte(mCycleArray);

                // mCycleArray was already changed before the send, but the label is redrawn only
                // by setHandRingSettingData after the device answers, which decodes the stored
                // flag again.
                sendBT();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //自定义周期
    IxtetecOnMultiClickListener OnCycleCustomItem=new IxtetecOnMultiClickListener()
    {
        @Override
        public void onMultiClick(View v)
        {
            // Maps each row id to its icon and its index in mCustomArray, from 0 for Monday to 6
            // for Sunday.
            int id = v.getId();
            if (id == R.id.ixtetec_dialog_alarm_monyday_view)
            {
                setCustomStyle(mViewMonday, 0);
            }
            else if (id == R.id.ixtetec_dialog_alarm_tuesday_view)
            {
                setCustomStyle(mViewTuesday, 1);
            }
            else if (id == R.id.ixtetec_dialog_alarm_wednesday_view)
            {
                setCustomStyle(mViewWednesday, 2);
            }
            else if (id == R.id.ixtetec_dialog_alarm_thursday_view)
            {
                setCustomStyle(mViewThursday, 3);
            }
            else if (id == R.id.ixtetec_dialog_alarm_friday_view)
            {
                setCustomStyle(mViewFriday, 4);
            }
            else if (id == R.id.ixtetec_dialog_alarm_saturday_view)
            {
                setCustomStyle(mViewSaturday, 5);
            }
            else if (id == R.id.ixtetec_dialog_alarm_sunday_view)
            {
                setCustomStyle(mViewSunday, 6);
            }
        }
    };

    /**
     * Toggles day i in the scratch array and recolors its icon to match; it does not touch
     * mCycleArray.
     */
    private void setCustomStyle(ImageView alarmView,int i)
    {
        if(mCustomArray[i])
        {
            alarmView.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_text_dark));
            mCustomArray[i] = false;
        }
        else
        {
            alarmView.setColorFilter(mContext.getResources().getColor(R.color.ixtetec_app_light));
            mCustomArray[i] = true;
        }
    }

    //初始化滚轮控件
    private void initWheelView(int type,int hour,WheelView wheelViewHour,WheelView wheelViewMin)
    {

        // The highlight color is used both for the selected item and for the unit labels drawn
        // next to the wheels.
        int textColor = mContext.getResources().getColor(R.color.ixtetec_app_light);
        int bgColor = mContext.getResources().getColor(R.color.ixtetec_dialog_bg);

        //设置滚轮样式
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = textColor;
        style.textColor = Color.GRAY;
        style.holoBorderColor=mContext.getResources().getColor(R.color.ixtetec_app_line);
        style.holoBorderWidth=WheelUtils.dip2px(mContext,0.25f);
        style.selectedTextSize=25;
        style.backgroundColor = bgColor;
        style.textSize=14;

        ArrayList<String> listHour = new ArrayList<>();
        ArrayList<String> listMin = new ArrayList<>();

        // Stays 0 when hour falls outside 0 to 23, so the wheel then opens on "0".
        int selectHour=0;
        int selectMin=0;

        // Item i holds String.valueOf(i), so the selection index equals the hour; for example hour
        // 14 selects index 14, which shows "14".
        for (int i = 0; i <=23; i++) {
            if (i==hour) {
                selectHour=i;
            }
            listHour.add(String.valueOf(i));
        }
        // Minutes are fixed at 00, so the reminder only works in whole hours.
        listMin.add("00");

        ArrayWheelAdapter<String> mAdapterLevel1 = new ArrayWheelAdapter<>(mContext);
        ArrayWheelAdapter<String> mAdapterLevel2 = new ArrayWheelAdapter<>(mContext);

            wheelViewHour.setWheelAdapter(mAdapterLevel1);
            wheelViewMin.setWheelAdapter(mAdapterLevel2);

        wheelViewHour.setSkin(WheelView.Skin.Holo);
        wheelViewMin.setSkin(WheelView.Skin.Holo);

        wheelViewHour.setWheelData(listHour);
        wheelViewMin.setWheelData(listMin);

        wheelViewHour.setStyle(style);
        wheelViewMin.setStyle(style);

        //显示的选项数
        wheelViewHour.setWheelSize(5);
        wheelViewMin.setWheelSize(5);

        //设置默认选中
        wheelViewHour.setSelection(selectHour);
        // The minute wheel has one item, so index 0 is its only valid selection.
        wheelViewMin.setSelection(selectMin);

        String hourStr=mContext.getResources().getString(R.string.ixtetec_time_hour);
        String minStr=mContext.getResources().getString(R.string.ixtetec_time_min);


        // Draws the hour and minute unit strings beside the wheels.
        wheelViewHour.setExtraText(hourStr, textColor, WheelUtils.dip2px(mContext,8), WheelUtils.dip2px(mContext,20));
        wheelViewMin.setExtraText(minStr, textColor, WheelUtils.dip2px(mContext,8), WheelUtils.dip2px(mContext,20));
    }




    // event
    private TDScrollView.OnScrollChangedListener OnScroll = new TDScrollView.OnScrollChangedListener()
    {
        @Override
        public void onScrollBegin(TDScrollView scrollView)
        {

        }

        @Override
        public void onScrollEnd(TDScrollView scrollView)
        {

        }

        // Fades the header in over the distance by which the info block is taller than the header.
        @Override
        public void onScrollChanged(TDScrollView scrollView, int x, int y, int oldx, int oldy)
        {
            // For example, with an info block 600 px high and a header 200 px high, y = 200 gives
            // 200 * 255 / 400 = 127.
            int scrollY = y * 255 / (mViewHeadInfo.getHeight() - mViewHead.getHeight());

            // Clamps to 0–255: overscroll can make y negative, and scrolling past the fade
            // distance would go over 255.
            if (scrollY < 0)
            {
                scrollY = 0;
            }
            if (scrollY > 255)
            {
                scrollY = 255;
            }

            mViewHead.getBackground().setAlpha(scrollY);
        }
    };

    /**
     * Undoes the transparency set in init and OnScroll, and unregisters the three login listeners
     * so they no longer run against views that are gone.
     */
    @Override
    public void onDestroyView()
    {
        mViewHead.getBackground().setAlpha(255);
        LogicMgr.Get(LogicMine.class).RemoveListener(mMineListener);
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
        LogicMgr.Get(LogicFitnessRing.class).RemoveListener(mFitnessRingListener);

        super.onDestroyView();
    }

    /**
     * Marks the stop so the next onResume knows the connection state may have changed while the
     * screen was hidden.
     */
    @Override
    public void onStop()
    {
        mIsStop = true;
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The first resume after creation returns here, because init has already called
        // initBraceletConnect.
        if (!mIsStop)
        {
            return;
        }
        mViewBraceletConnect.initBraceletConnect();
        mIsStop = false;
    }
}
