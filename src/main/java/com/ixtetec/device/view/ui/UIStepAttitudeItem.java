/*
 * Shows one card of gait statistics for a day range by merging a list of StepAttitudeDataBrief
 * records into a single step-weighted average and writing it into an inflated layout. The
 * constructor inflates the layout, caches every child view in findView and then wires click
 * listeners in init, so findView must run first. Refresh is the data entry point: it stores the
 * records and date, builds the average, switches the card to its walking section through
 * updateWalkStepAttitude, and fills cadence, stride and landing-type percentages. Tapping a metric
 * block opens FragmentStepAttitude on the owner at a tab chosen for that block, using the date
 * held in mDate.
 */
package com.ixtetec.device.view.ui;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.device.view.fragment.FragmentStepAttitude;
import com.ixtetec.framework.base.basefragment.BaseFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 跑姿每日统计列表
 */
public class UIStepAttitudeItem extends IxtetecRelativeLayout {
    // 对控件的定义
    private TextView mViewStepTime;
    private TextView mViewStepTimeUnit;
    private TextView mViewStepTimeState;
    private TextView mViewForce;
    private TextView mViewForceUnit;
    private TextView mViewForceState;
    private TextView mViewStepAngle;
    private TextView mViewStepAngleTitle;
    private TextView mViewStepAngleUnit;
    private TextView mViewStepAngleState;
    private TextView mViewHandringAngle;
    private TextView mViewHandringAngleUnit;
    private TextView mViewHandringAngleState;
    /**
     * Landing-type percentage labels filled by Refresh; the third label takes whatever the first
     * two leave, so the three always add up to 100.
     */
    private TextView mViewType1;
    private TextView mViewType2;
    private TextView mViewType3;
    /**
     * Tap targets of the run section; init maps them in order to detail tabs 0 to 4.
     */
    private RelativeLayout mViewStepAttitudeRoot1;
    private RelativeLayout mViewStepAttitudeRoot2;
    private RelativeLayout mViewStepAttitudeRoot3;
    private RelativeLayout mViewStepAttitudeRoot4;
    private RelativeLayout mViewStepAttitudeRoot5;
    private RelativeLayout mViewStepAttitudeWalkHandRoot1;
    private RelativeLayout mViewStepAttitudeWalkHandRoot2;
    private RelativeLayout mViewStepAttitudeWalkStepRoot1;
    private RelativeLayout mViewStepAttitudeWalkStepRoot2;
    private RelativeLayout mViewStepAttitudeWalkStepRoot3;

    /**
     * Made visible once in findView and not changed anywhere else in this class.
     */
    private LinearLayout mViewWalkStepNumRoot;

    /**
     * Card title, switched between the run and walk strings by the two update methods.
     */
    private TextView mViewStepAttitudeTitle;

    // 跑动
    private LinearLayout mViewRunRoot;

    // 步行摆手
    private LinearLayout mViewWalkHandRoot;
    private TextView mViewWalkHandAngleV;
    private TextView mViewWalkHandAngleVUnit;
    private TextView mViewWalkHandAngleVState;
    private TextView mViewWalkHandAngleH;
    private TextView mViewWalkHandAngleHUnit;
    private TextView mViewWalkHandAngleHState;

    // 步行
    private LinearLayout mViewWalkStepRoot;
    private TextView mViewWalkStepAngleTitle;
    private TextView mViewWalkStepAngle;
    private TextView mViewWalkStepAngleUnit;
    private TextView mViewWalkStepAngleState;
    /**
     * Filled by Refresh with String.valueOf, without the Locale formatting used for the other
     * numbers.
     */
    private TextView mViewWalkStepCadence;
    private TextView mViewWalkStepCadenceUnit;
    private TextView mViewWalkStepCadenceState;
    private TextView mViewWalkStepStride;
    private TextView mViewWalkStepStrideUnit;
    private TextView mViewWalkStepStrideState;

    // 当天时间
    private long mDate;
    // 当前日期范围的数据
    private ArrayList<StepAttitudeDataBrief> mDataBriefs = new ArrayList<>();

    /**
     * timeBegin seeds mDate, so a tap before the first Refresh still opens the detail page for
     * that start time.
     */
    public UIStepAttitudeItem(FragmentActivity context, BaseFragment owner,
                              long timeBegin) {
        super(context, owner);
        // Inflated without a parent and then added as this view's child, so the XML root's layout
        // params are ignored and addView supplies default ones.
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.ixtetec_ui_step_attitude_item, null);
        addView(mView);
        mDate = timeBegin;

        // Order matters: init attaches listeners to the views that findView stores, and would hit
        // null fields if the two calls were swapped.
        findView();
        init();
    }

    private void findView() {
        mViewStepTime = (TextView) mView.findViewById(R.id.tx_num1);
        mViewStepTimeUnit = (TextView) mView.findViewById(R.id.tx_unit1);
        mViewStepTimeState = (TextView) mView.findViewById(R.id.tx_type1);
        mViewForce = (TextView) mView.findViewById(R.id.tx_num2);
        mViewForceUnit = (TextView) mView.findViewById(R.id.tx_unit2);
        mViewForceState = (TextView) mView.findViewById(R.id.tx_type2);
        mViewStepAngle = (TextView) mView.findViewById(R.id.tx_num3);
        mViewStepAngleTitle = (TextView) mView.findViewById(R.id.tx_title3);
        mViewStepAngleUnit = (TextView) mView.findViewById(R.id.tx_unit3);
        mViewStepAngleState = (TextView) mView.findViewById(R.id.tx_type3);
        mViewHandringAngle = (TextView) mView.findViewById(R.id.tx_num4);
        mViewHandringAngleUnit = (TextView) mView.findViewById(R.id.tx_unit4);
        mViewHandringAngleState = (TextView) mView.findViewById(R.id.tx_type4);
        mViewType1 = (TextView) mView.findViewById(R.id.tx_step_type1);
        mViewType2 = (TextView) mView.findViewById(R.id.tx_step_type2);
        mViewType3 = (TextView) mView.findViewById(R.id.tx_step_type3);
        mViewStepAttitudeRoot1 = (RelativeLayout) mView.findViewById(R.id.ly_root1);
        mViewStepAttitudeRoot2 = (RelativeLayout) mView.findViewById(R.id.ly_root2);
        mViewStepAttitudeRoot3 = (RelativeLayout) mView.findViewById(R.id.ly_root3);
        mViewStepAttitudeRoot4 = (RelativeLayout) mView.findViewById(R.id.ly_root4);
        mViewStepAttitudeRoot5 = (RelativeLayout) mView.findViewById(R.id.ly_root5);

        mViewStepAttitudeTitle = (TextView) mView.findViewById(R.id.tx_step_attitude_title);

        // 跑动
        mViewRunRoot = (LinearLayout) mView.findViewById(R.id.ly_run_root);
        // 步行摆手
        mViewWalkHandRoot = (LinearLayout) mView.findViewById(R.id.ly_walk_hand_root);
        mViewWalkHandAngleV = (TextView) mView.findViewById(R.id.tx_walk_hand_num1);
        mViewWalkHandAngleVUnit =  (TextView) mView.findViewById(R.id.tx_walk_hand_unit1);
        mViewWalkHandAngleVState=  (TextView) mView.findViewById(R.id.tx_walk_hand_type1);
        mViewWalkHandAngleH = (TextView) mView.findViewById(R.id.tx_walk_hand_num2);
        mViewWalkHandAngleHUnit = (TextView) mView.findViewById(R.id.tx_walk_hand_unit2);
        mViewWalkHandAngleHState=  (TextView) mView.findViewById(R.id.tx_walk_hand_type2);

        // 步行
        mViewWalkStepRoot = (LinearLayout) mView.findViewById(R.id.ly_walk_step_root);
        mViewWalkStepCadence = (TextView) mView.findViewById(R.id.tx_walk_step_num1);
        mViewWalkStepCadenceUnit = (TextView) mView.findViewById(R.id.tx_walk_step_unit1);
        mViewWalkStepCadenceState = (TextView) mView.findViewById(R.id.tx_walk_step_type1);
        mViewWalkStepStride = (TextView) mView.findViewById(R.id.tx_walk_step_num2);
        mViewWalkStepStrideUnit = (TextView) mView.findViewById(R.id.tx_walk_step_unit2);
        mViewWalkStepStrideState = (TextView) mView.findViewById(R.id.tx_walk_step_type2);

        mViewWalkStepAngleTitle = (TextView) mView.findViewById(R.id.tx_walk_step_title3);
        mViewWalkStepAngle = (TextView) mView.findViewById(R.id.tx_walk_step_num3);
        mViewWalkStepAngleUnit = (TextView) mView.findViewById(R.id.tx_walk_step_unit3);
        mViewWalkStepAngleState = (TextView) mView.findViewById(R.id.tx_walk_step_type3);

        mViewStepAttitudeWalkHandRoot1 = (RelativeLayout) mView.findViewById(R.id.ly_walk_hand_root1);
        mViewStepAttitudeWalkHandRoot2 = (RelativeLayout) mView.findViewById(R.id.ly_walk_hand_root2);
        mViewStepAttitudeWalkStepRoot1 = (RelativeLayout) mView.findViewById(R.id.ly_walk_step_root1);
        mViewStepAttitudeWalkStepRoot2 = (RelativeLayout) mView.findViewById(R.id.ly_walk_step_root2);
        mViewStepAttitudeWalkStepRoot3 = (RelativeLayout) mView.findViewById(R.id.ly_walk_step_root3);

        mViewWalkStepNumRoot = (LinearLayout) mView.findViewById(R.id.ly_walk_step_num_root);
        // Shown in both run and walk modes, since neither update method touches it.
        mViewWalkStepNumRoot.setVisibility(VISIBLE);
    }

    private void init() {
        // The listener objects are final fields whose initializers Java runs before this
        // constructor body, so they are already set here even though they are declared further
        // down.
        this.mView.setOnClickListener(OnClick);
        mViewStepAttitudeRoot1.setOnClickListener(OnStepAttitude1);
        mViewStepAttitudeRoot2.setOnClickListener(OnStepAttitude2);
        mViewStepAttitudeRoot3.setOnClickListener(OnStepAttitude3);
        mViewStepAttitudeRoot4.setOnClickListener(OnStepAttitude4);
        mViewStepAttitudeRoot5.setOnClickListener(OnStepAttitude5);
        mViewStepAttitudeWalkHandRoot1.setOnClickListener(OnStepAttitudeHandRoot1);
        mViewStepAttitudeWalkHandRoot2.setOnClickListener(OnStepAttitudeHandRoot2);
        mViewStepAttitudeWalkStepRoot1.setOnClickListener(OnStepAttitudeStepRoot1);
        mViewStepAttitudeWalkStepRoot2.setOnClickListener(OnStepAttitudeStepRoot2);
        mViewStepAttitudeWalkStepRoot3.setOnClickListener(OnStepAttitudeStepRoot3);
    }

    public void onDestroy() {

    }

    /**
     * Replaces the held records with a copy of dataBriefs and redraws. If the list is empty it
     * returns after updating mDate and clearing the records, so the views keep whatever the
     * previous call wrote. dataBriefs must not be null, since addAll is called on it.
     */
    public void Refresh(ArrayList<StepAttitudeDataBrief> dataBriefs, long date) {
        // 更新date
        mDate = date;

        // Cleared before copying so records from an earlier call never mix into this average.
        mDataBriefs.clear();
        mDataBriefs.addAll(dataBriefs);
        if (mDataBriefs.isEmpty()) {
            return;
        }

        // Accumulator: counts and durations are summed, while each per-step average is multiplied
        // by its record's stepNum so that the later division gives a step-weighted mean.
        StepAttitudeDataBrief avgData = new StepAttitudeDataBrief();
        for (StepAttitudeDataBrief dataBrief : mDataBriefs) {
            avgData.time = Math.min(avgData.time, dataBrief.time);
            avgData.timeLen += dataBrief.timeLen;
            avgData.burning += dataBrief.burning;
            avgData.stepNum += dataBrief.stepNum;
            avgData.landingType0 += dataBrief.landingType0;
            avgData.landingType1 += dataBrief.landingType1;
            avgData.landingType2 += dataBrief.landingType2;
            avgData.landingType3 += dataBrief.landingType3;
            avgData.landingType4 += dataBrief.landingType4;
            // Weighting example: records with aveStride 60 over 100 steps and 80 over 300 steps
            // sum to 6000 + 24000 = 30000, which divided by 400 total steps gives 75, not the
            // plain mean 70.
            avgData.aveStride += dataBrief.aveStride * dataBrief.stepNum;
            avgData.aveForce += dataBrief.aveForce * dataBrief.stepNum;
            avgData.aveStepTime += dataBrief.aveStepTime * dataBrief.stepNum;
            avgData.aveStepAngle += dataBrief.aveStepAngle * dataBrief.stepNum;
            avgData.aveHandringAngle += dataBrief.aveHandringAngle * dataBrief.stepNum;
        }

        // Skipped when no steps were counted, so the division never runs with a zero divisor.
        if (avgData.stepNum > 0) {
            avgData.aveStride /= avgData.stepNum;
            avgData.aveForce /= avgData.stepNum;
            avgData.aveStepTime /= avgData.stepNum;
            avgData.aveStepAngle /= avgData.stepNum;
            avgData.aveHandringAngle /= avgData.stepNum;
        }
        if(avgData.timeLen > 0){
            // Multiplication runs before division; with 1200 steps over a timeLen of 600 the
            // result is 1200 * 60 / 600 = 120. The timeLen check keeps a zero divisor out.
            avgData.aveCadence = (avgData.stepNum * 60 / avgData.timeLen);
        }
        // Switches the card to the walking section before the walking number fields are written
        // below.
        updateWalkStepAttitude(avgData);

        // Written as raw values, unlike the step angle, which goes through String.format.
        mViewWalkStepCadence.setText(String.valueOf(avgData.aveCadence));
        mViewWalkStepStride.setText(String.valueOf(avgData.aveStride));

        // Bucket one is landingType0 alone and bucket two groups types 1 to 3; type 4 has no
        // bucket of its own and ends up in the third label.
        int type0Count = avgData.landingType0;
        int type123Count = (avgData.landingType2 + avgData.landingType3 + avgData.landingType1);
        int landingTypeNum = 0;
        landingTypeNum = avgData.landingType0 + avgData.landingType2 + avgData.landingType3 + avgData.landingType4 + avgData.landingType1;
        int p1 = 0, p2 = 0;
        // Percentages use integer division and truncate, so the third label absorbs the remainder:
        // with landingType0 = 1, landingType1 = 1 and landingType4 = 1 the total is 3 and the
        // labels read 33%, 33% and 34%.
        if (landingTypeNum > 0) {
            p1 = type0Count * 100 / landingTypeNum;
            p2 = type123Count * 100 / landingTypeNum;
        }

        // The doubled percent sign in the format emits a literal percent after the number.
        mViewType1.setText(String.format(Locale.getDefault(), "%d%%", p1));
        mViewType2.setText(String.format(Locale.getDefault(), "%d%%", p2));
        mViewType3.setText(String.format(Locale.getDefault(), "%d%%", 100 - p1 - p2));
    }

    /**
     * Switches the card to the run section and fills its four metrics, each with a state label
     * coloured as warning or normal by fixed thresholds.
     */
    private void updateRunStepAttitude(StepAttitudeDataBrief avgData) {
        mViewRunRoot.setVisibility(VISIBLE);
        mViewWalkHandRoot.setVisibility(GONE);
        mViewWalkStepRoot.setVisibility(GONE);

        mViewStepAttitudeTitle.setText(R.string.ixtetec_step_attitude_title);

        mViewStepTime.setText(String.format(Locale.getDefault(), "%d", avgData.aveStepTime));
        // Force is shown divided by ten with one decimal: 215 displays as 21.5, and the threshold
        // of 200 below is compared against the undivided value, which matches a shown 20.0.
        mViewForce.setText(String.format(Locale.getDefault(), "%.1f", avgData.aveForce / 10.f));
        mViewStepAngle.setText(String.format(Locale.getDefault(), "%d", avgData.aveStepAngle));
        mViewHandringAngle.setText(String.format(Locale.getDefault(), "%d", avgData.aveHandringAngle));
        // A step time of 300 or more is marked large; anything below, including 0, is normal.
        if (avgData.aveStepTime >= 300) {
            mViewStepTimeState.setText(R.string.ixtetec_step_attitude_large);
            mViewStepTimeState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else {
            mViewStepTimeState.setText(R.string.ixtetec_step_attitude_nor);
            mViewStepTimeState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
        }

        if (avgData.aveForce >= 200) {
            mViewForceState.setText(R.string.ixtetec_step_attitude_large);
            mViewForceState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else {
            mViewForceState.setText(R.string.ixtetec_step_attitude_nor);
            mViewForceState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
        }

        // The sign only picks the title (negative uses the inward string, zero or positive the
        // outward one); the state below uses the magnitude, so -30 and 30 are both large.
        if (avgData.aveStepAngle < 0) {
            mViewStepAngleTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_in);
        } else {
            mViewStepAngleTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_out);
        }
        // Bands: above 25 is large, below 5 is small, and 5 to 25 inclusive is normal; both
        // out-of-band cases use the warning colour.
        if (Math.abs(avgData.aveStepAngle) > 25) {
            mViewStepAngleState.setText(R.string.ixtetec_step_attitude_large);
            mViewStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else if (Math.abs(avgData.aveStepAngle) < 5) {
            mViewStepAngleState.setText(R.string.ixtetec_step_attitude_small);
            mViewStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else {
            mViewStepAngleState.setText(R.string.ixtetec_step_attitude_nor);
            mViewStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
        }
        // Same banding for the hand angle with bounds 70 and 140: 150 is large, 60 is small, 100
        // is normal.
        if (Math.abs(avgData.aveHandringAngle) > 140) {
            mViewHandringAngleState.setText(R.string.ixtetec_step_attitude_large);
            mViewHandringAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else if (Math.abs(avgData.aveHandringAngle) < 70) {
            mViewHandringAngleState.setText(R.string.ixtetec_step_attitude_small);
            mViewHandringAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else {
            mViewHandringAngleState.setText(R.string.ixtetec_step_attitude_nor);
            mViewHandringAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
        }
    }

    /**
     * Shows only the walking step section and writes just the step angle with its title and state;
     * cadence and stride are filled by Refresh after this returns.
     */
    private void updateWalkStepAttitude(StepAttitudeDataBrief avgData) {
        mViewRunRoot.setVisibility(GONE);
        mViewWalkHandRoot.setVisibility(GONE);
        mViewWalkStepRoot.setVisibility(VISIBLE);

        mViewStepAttitudeTitle.setText(R.string.ixtetec_step_attitude_walk_title);

        mViewWalkStepAngle.setText(String.format(Locale.getDefault(), "%d", avgData.aveStepAngle));
        if (avgData.aveStepAngle < 0) {
            mViewWalkStepAngleTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_in);
        } else {
            mViewWalkStepAngleTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_out);
        }
        // Uses the same 5 and 25 bounds as the run step angle, so both sections rate an angle
        // alike.
        if (Math.abs(avgData.aveStepAngle) > 25) {
            mViewWalkStepAngleState.setText(R.string.ixtetec_step_attitude_large);
            mViewWalkStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else if (Math.abs(avgData.aveStepAngle) < 5) {
            mViewWalkStepAngleState.setText(R.string.ixtetec_step_attitude_small);
            mViewWalkStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
        } else {
            mViewWalkStepAngleState.setText(R.string.ixtetec_step_attitude_nor);
            mViewWalkStepAngleState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Pushes the detail fragment onto the owner with the chosen tab and the latest date set by the
     * constructor or Refresh; the remaining arguments are passed as they stand.
     */
    private void openStepAttitude(int tabIndex) {
        mOwner.addFragment(FragmentStepAttitude.getInstance(-1L, -1L, 1, tabIndex, mDate));
    }

    /**
     * Run blocks one to five open tabs 0 to 4 in order.
     */
    private final IxtetecOnMultiClickListener OnStepAttitude1 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(0);

        }
    };
    private final IxtetecOnMultiClickListener OnStepAttitude2 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(1);
        }
    };
    private final IxtetecOnMultiClickListener OnStepAttitude3 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(2);
        }
    };
    private final IxtetecOnMultiClickListener OnStepAttitude4 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(3);
        }
    };
    private final IxtetecOnMultiClickListener OnStepAttitude5 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(4);
        }
    };

    private final IxtetecOnMultiClickListener OnStepAttitudeHandRoot1 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

        }
    };

    private final IxtetecOnMultiClickListener OnStepAttitudeHandRoot2 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

        }
    };

    /**
     * All three walking step blocks open tab 2, the same tab as the third run block.
     */
    private final IxtetecOnMultiClickListener OnStepAttitudeStepRoot1 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(2);
        }
    };

    private final IxtetecOnMultiClickListener OnStepAttitudeStepRoot2 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(2);
        }
    };

    private final IxtetecOnMultiClickListener OnStepAttitudeStepRoot3 = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            openStepAttitude(2);
        }
    };

    private final IxtetecOnMultiClickListener OnClick = new IxtetecOnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {

        }
    };
}
