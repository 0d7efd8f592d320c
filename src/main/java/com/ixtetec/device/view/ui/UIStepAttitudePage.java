/*
 * Builds one page of a running-gait report: either the landing-type breakdown (item type 4) or a
 * line chart with an average, a status label and advice for step time, impact force, landing angle
 * or arm angle (item types 0 to 3). The page shows either a single record passed to the
 * constructor or a set of records referenced by an AllData, whose briefs are merged into one
 * weighted brief by reload. The constructor registers a LogicRunSpirit listener, and when a brief
 * request comes back that listener calls reload again. reload rebuilds the shared brief and record
 * list, then loadData refreshes the views. When a chart is shown, GenerateLineData configures it
 * and posts SetData to fill it.
 */
package com.ixtetec.device.view.ui;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.IxtetecUiStepAttitudePageBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicRunSpirit;
import com.ixtetec.device.logic.data.AllData;
import com.ixtetec.device.logic.data.StepAttitudeData;
import com.ixtetec.device.logic.data.StepAttitudeDataBrief;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * mItemType selects the metric (0 to 4) and is used as the key for every lookup map, for the
 * threshold switch and for the chart's y-axis formatter. mType only changes which advice text the
 * landing-angle case shows.
 */
public class UIStepAttitudePage extends IxtetecRelativeLayout {

    /**
     * Holds the inflated layout. Every view this class touches is reached through this binding.
     */
    private IxtetecUiStepAttitudePageBinding dataBinding;


    private class ActionInfo {
        private ActionInfo(int id, int tp, int nm) {
            id1 = id;
            type1 = tp;
            num1 = nm;
        }

        private ActionInfo(int id1, int type1, int num1, int id2, int type2, int num2) {
            this.id1 = id1;
            this.type1 = type1;
            this.num1 = num1;
            this.id2 = id2;
            this.type2 = type2;
            this.num2 = num2;
        }

        private int id1;
        private int type1;
        private int num1;

        private int id2;
        private int type2;
        private int num2;
    }


    /*******************top begin*******************/
    private static final int CHART_SIZE = 200;
    /********************top end********************/

    private StepAttitudeDataBrief mStepAttitudeBrief = null;
    /**
     * Records whose samples are plotted, one chart line each. It holds the single constructor
     * record, or the records reload fetched for mAllData.
     */
    private ArrayList<StepAttitudeData> mStepAttitudes = new ArrayList<>();
    private int mType;
    private int mItemType;
    /**
     * When non-null, the page is in aggregate mode: briefs are merged, the x axis spans a whole
     * day, and the labels drop seconds.
     */
    private AllData mAllData = null;

    /**
     * These anonymous-subclass initializers run after super(activity, fragment) returns and before
     * the constructor body. They therefore read mContext as the superclass constructor left it.
     * Keys 0 to 4 match the mItemType values.
     */
    Map<Integer, String> mTitles = new HashMap<Integer, String>() {
        {
            put(0, mContext.getResources().getString(R.string.ixtetec_step_attitude_title_step_time));
            put(1, mContext.getResources().getString(R.string.ixtetec_step_attitude_title_step_force));
            put(2, mContext.getResources().getString(R.string.ixtetec_step_attitude_title_step_angle_in));
            put(3, mContext.getResources().getString(R.string.ixtetec_step_attitude_title_hangring_angle));
            put(4, mContext.getResources().getString(R.string.ixtetec_step_attitude_title_step_type));
        }
    };

    Map<Integer, String> mDescTitles = new HashMap<Integer, String>() {
        {
            put(0, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_title_step_time));
            put(1, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_title_step_force));
            put(2, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_title_step_angle));
            put(3, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_title_hangring_angle));
            put(4, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_title_step_type));
        }
    };

    Map<Integer, String> mDescs = new HashMap<Integer, String>() {
        {
            put(0, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_step_time));
            put(1, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_step_force));
            put(2, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_step_angle));
            put(3, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_hangring_angle));
            put(4, mContext.getResources().getString(R.string.ixtetec_step_attitude_desc_step_type));
        }
    };

    /**
     * The last line of loadData unboxes this lookup to an int. mItemType must therefore be one of
     * these keys.
     */
    Map<Integer, Integer> mDescImgs = new HashMap<Integer, Integer>() {
        {
            put(0, R.drawable.ixtetec_step_attitude_step_time);
            put(1, R.drawable.ixtetec_step_attitude_step_force);
            put(2, R.drawable.ixtetec_step_attitude_step_angle);
            put(3, R.drawable.ixtetec_step_attitude_handring_angle);
            put(4, R.drawable.ixtetec_step_attitude_step_type);
        }
    };

    public UIStepAttitudePage(FragmentActivity activity,
                              BaseFragment fragment,
                              StepAttitudeData data,
                              StepAttitudeDataBrief mStepAttitudeBrief,
                              AllData mAllData,
                              int type,
                              int mItemType) {
        super(activity, fragment);

        // The layout is inflated with attachToParent false and then added explicitly. The root
        // also becomes the inherited mView.
        this.dataBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.ixtetec_ui_step_attitude_page, this, false);
        mView = this.dataBinding.getRoot();
        this.addView(mView);

        mType = type;
        this.mItemType = mItemType;
        this.mAllData = mAllData;
        this.mStepAttitudeBrief = mStepAttitudeBrief;
        // A null record is simply not stored. The page then depends on mAllData, or shows the
        // no-data state.
        if (data != null) {
            mStepAttitudes.add(data);
        }
        findView();
        init();
    }

    private void findView() {

    }

    private void init() {
        // The listener is registered before the first load, so a brief response that arrives
        // during loading still triggers reload. The matching removal is in destroy.
        LogicMgr.Get(LogicRunSpirit.class).AddListener(mRunSpiritListener, this.toString());
        // In aggregate mode, reload is used because it rebuilds the brief and the record list from
        // mAllData and then calls loadData itself.
        if(mAllData != null){
            reload(mAllData);
        }else {
            loadData();
        }
    }

    /**
     * Returns only through loadData. It succeeds only when every referenced brief is cached
     * locally. Otherwise it requests the briefs and leaves mStepAttitudeBrief null, so the page
     * shows the loading state until a listener callback calls reload again.
     */
    public void reload(AllData mAllData) {
        this.mAllData = mAllData;

        // The previous brief and records are dropped first, so a failed rebuild never leaves stale
        // values on screen.
        mStepAttitudeBrief = null;
        mStepAttitudes.clear();
        ArrayList<StepAttitudeDataBrief> briefs = new ArrayList<>();
        for (long briefId : this.mAllData.stepAttitudeData) {
            StepAttitudeDataBrief brief = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeDataBrief(briefId);
            // One missing brief cancels the whole merge, because a partial sum would misstate the
            // totals. Records collected before the break stay in mStepAttitudes, but the size
            // check below then fails and clears them.
            if (brief == null) {
                briefs.clear();
                break;
            }
            StepAttitudeData data = LogicMgr.Get(LogicRunSpirit.class).GetStepAttitudeData(brief.dataId);
            // A brief whose sample data is not cached is skipped together with its record, so
            // briefs and mStepAttitudes stay the same length. If every record is skipped, briefs
            // ends up empty and the request branch runs.
            if (data == null) {
                continue;
            }
            mStepAttitudes.add(data);
            briefs.add(brief);
        }

        // An empty id list also lands here, but it sends no request. loadData then shows the
        // no-data state.
        if (briefs.isEmpty() || briefs.size() != mStepAttitudes.size()) {
            mStepAttitudes.clear();
            if (!this.mAllData.stepAttitudeData.isEmpty())
                LogicMgr.Get(LogicRunSpirit.class).RequestStepAttitudeDataBrief(new ArrayList(this.mAllData.stepAttitudeData));
        } else {
            // Starts from a freshly constructed brief. The min for time therefore compares against
            // whatever value that constructor sets.
            mStepAttitudeBrief = new StepAttitudeDataBrief();
            for (StepAttitudeDataBrief brief : briefs) {
                mStepAttitudeBrief.time = Math.min(mStepAttitudeBrief.time, brief.time);
                mStepAttitudeBrief.timeLen += brief.timeLen;
                mStepAttitudeBrief.burning += brief.burning;
                mStepAttitudeBrief.stepNum += brief.stepNum;

                mStepAttitudeBrief.landingType0 += brief.landingType0;
                mStepAttitudeBrief.landingType1 += brief.landingType1;
                mStepAttitudeBrief.landingType2 += brief.landingType2;
                mStepAttitudeBrief.landingType3 += brief.landingType3;
                mStepAttitudeBrief.landingType4 += brief.landingType4;

                // Each average is weighted by its brief's step count before summing and divided by
                // the total below. For example, 100 steps at force 150 plus 300 steps at force 250
                // gives (15000 + 75000) / 400 = 225.
                mStepAttitudeBrief.aveStride += brief.aveStride * brief.stepNum;
                mStepAttitudeBrief.aveForce += brief.aveForce * brief.stepNum;
                mStepAttitudeBrief.aveStepTime += brief.aveStepTime * brief.stepNum;
                mStepAttitudeBrief.aveStepAngle += brief.aveStepAngle * brief.stepNum;
                mStepAttitudeBrief.aveHandringAngle += brief.aveHandringAngle * brief.stepNum;
            }
            // When the total step count is zero, the weighted sums are left undivided rather than
            // dividing by zero.
            if (mStepAttitudeBrief.stepNum > 0) {
                mStepAttitudeBrief.aveStride = mStepAttitudeBrief.aveStride / mStepAttitudeBrief.stepNum;
                mStepAttitudeBrief.aveForce = mStepAttitudeBrief.aveForce / mStepAttitudeBrief.stepNum;
                mStepAttitudeBrief.aveStepTime = mStepAttitudeBrief.aveStepTime / mStepAttitudeBrief.stepNum;
                mStepAttitudeBrief.aveStepAngle = mStepAttitudeBrief.aveStepAngle / mStepAttitudeBrief.stepNum;
                mStepAttitudeBrief.aveHandringAngle = mStepAttitudeBrief.aveHandringAngle / mStepAttitudeBrief.stepNum;
            }
            if (mStepAttitudeBrief.timeLen > 0) {
                // This is steps times 60 divided by timeLen. For example, 1200 steps over a
                // timeLen of 600 gives 120.
                mStepAttitudeBrief.aveCadence = (mStepAttitudeBrief.stepNum * 60) / mStepAttitudeBrief.timeLen;
            }
        }

        loadData();
    }

    private void loadData() {
        // Item type 4 shows only the landing-type panel. The chart and the numeric panels are
        // hidden.
        if(mItemType == 4){
            this.dataBinding.lyTopRoot.setVisibility(GONE);
            this.dataBinding.lyTopRoot1.setVisibility(GONE);
            this.dataBinding.lyTopRoot2.setVisibility(VISIBLE);

            //着地方式占比
            int percent0 = 0;
            int percent1 = 0;
            int percent2 = 0;
            // With no brief, all three percents stay 0 and the proposal below falls to the first
            // branch.
            if(mStepAttitudeBrief == null){
                this.dataBinding.txStepType1.setText("--");
                this.dataBinding.txStepType2.setText("--");
                this.dataBinding.txStepType3.setText("--");
            }else {
                int type0 = mStepAttitudeBrief.landingType0;
                // Landing types 1 to 3 are shown as one group. Types 0 and 1–3 are floored
                // separately, and the third figure takes the remainder, so the three labels always
                // add up to 100.
                int type123 = mStepAttitudeBrief.landingType2 + mStepAttitudeBrief.landingType3 + mStepAttitudeBrief.landingType1;
                int typeTotal = mStepAttitudeBrief.landingType0 + mStepAttitudeBrief.landingType2 + mStepAttitudeBrief.landingType3 + mStepAttitudeBrief.landingType4 + mStepAttitudeBrief.landingType1;
                percent0 = typeTotal > 0 ? type0 * 100 / typeTotal : 0;
                percent1 = typeTotal > 0 ? type123 * 100 / typeTotal : 0;
                // For example, type0 = 10, types 1–3 = 25 and type4 = 5 give a total of 40, so the
                // percents are 1000 / 40 = 25, 2500 / 40 = 62 and 100 − 25 − 62 = 13. The
                // remainder also absorbs the truncation. When all counts are zero, percent0 and
                // percent1 are 0 and percent2 becomes 100.
                percent2 = 100 - percent0 - percent1;
                this.dataBinding.txStepType1.setText(String.format(Locale.getDefault(), "%d%%", percent0));
                this.dataBinding.txStepType2.setText(String.format(Locale.getDefault(), "%d%%", percent1));
                this.dataBinding.txStepType3.setText(String.format(Locale.getDefault(), "%d%%", percent2));
            }

            //按占比最大的着地方式给出建议
            int percentMax = Math.max(Math.max(percent0, percent1), percent2);
            // Ties go to the earlier group: percent0 wins over percent1, and percent1 wins over
            // percent2.
            if(percentMax == percent0){
                this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_type1);
                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_type1);
            }else if (percentMax == percent1){
                this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_type2);
                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_type2);
            }else {
                this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_type3);
                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_type3);
            }
        }else {
            //初始化顶部布局
            this.dataBinding.lyTopRoot2.setVisibility(GONE);
            // The top panel differs between a single record (lyTopRoot) and aggregate mode
            // (lyTopRoot1).
            if (mAllData == null) {
                this.dataBinding.lyTopRoot1.setVisibility(GONE);
                this.dataBinding.lyTopRoot.setVisibility(VISIBLE);
            } else {
                this.dataBinding.lyTopRoot1.setVisibility(VISIBLE);
                this.dataBinding.lyTopRoot.setVisibility(GONE);
            }

            //初始化折线图表
            if (mStepAttitudeBrief != null && !mStepAttitudes.isEmpty()) {
                this.dataBinding.chartTop.setVisibility(VISIBLE);
                this.dataBinding.tvLoading.setVisibility(INVISIBLE);
                this.dataBinding.tvNodata.setVisibility(INVISIBLE);
                GenerateLineData();
            } else if (mAllData != null && !mAllData.stepAttitudeData.isEmpty()) {
                this.dataBinding.tvLoading.setVisibility(VISIBLE);
                this.dataBinding.chartTop.setVisibility(INVISIBLE);
                this.dataBinding.tvNodata.setVisibility(INVISIBLE);
            } else {
                this.dataBinding.tvLoading.setVisibility(INVISIBLE);
                this.dataBinding.chartTop.setVisibility(INVISIBLE);
                this.dataBinding.tvNodata.setVisibility(VISIBLE);
            }


            // With no brief, the title, value, status and advice views keep whatever they already
            // show. Only the bottom description is refreshed.
            if(mStepAttitudeBrief != null){

                //初始化标题
                this.dataBinding.txTopTitle.setText(mTitles.get(mItemType));

                //初始化数值、状态和建议
                switch (mItemType) {
                    case 0://时间
                        this.dataBinding.txTopUnit.setVisibility(VISIBLE);
                        this.dataBinding.txTopUnit.setText(R.string.ixtetec_time_millisecond);
                        // aveStepTime is shown unscaled, with the millisecond unit.
                        this.dataBinding.txTopNum.setText(String.format(Locale.getDefault(), "%d", mStepAttitudeBrief.aveStepTime));
                        // The status flips to the warning colour at 300 and above. Below that, the
                        // status and advice are normal.
                        if (mStepAttitudeBrief != null && mStepAttitudeBrief.aveStepTime >= 300) {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_large);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_time_l);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_time_l);
                        } else {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_nor);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_time_n);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_time_n);
                        }
                        break;
                    case 1://冲击力
                        this.dataBinding.txTopUnit.setVisibility(VISIBLE);
                        this.dataBinding.txTopUnit.setText("g");
                        // Force is stored in tenths of the shown unit. The threshold below
                        // compares the raw value, so 200 corresponds to a display of 20.0 g.
                        this.dataBinding.txTopNum.setText(String.format(Locale.getDefault(), "%.1f", mStepAttitudeBrief.aveForce/ 10.f));
                        if (mStepAttitudeBrief != null && mStepAttitudeBrief.aveForce >= 200) {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_large);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_force_l);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_force_l);
                        } else {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_nor);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_force_n);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_force_n);
                        }
                        break;
                    case 2://落地角度
                        // The sign of the average angle chooses between the inward and outward
                        // title. The thresholds below use the absolute value, so −30 and 30 are
                        // both judged large.
                        if(mStepAttitudeBrief.aveStepAngle < 0){
                            this.dataBinding.txTopTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_in);
                        }else {
                            this.dataBinding.txTopTitle.setText(R.string.ixtetec_step_attitude_title_step_angle_out);
                        }
                        this.dataBinding.txTopUnit.setVisibility(INVISIBLE);
                        this.dataBinding.txTopNum.setText(String.format(Locale.getDefault(), "%dº", mStepAttitudeBrief.aveStepAngle));
                        // Above 25 is large and below 5 is small, both in the warning colour. The
                        // range 5 to 25 inclusive is normal. Only the large and small cases vary
                        // their advice with mType.
                        if (mStepAttitudeBrief != null && Math.abs(mStepAttitudeBrief.aveStepAngle) > 25) {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_large);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_angle_l);
                            if(mType == 0){
                                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_angle_l);
                            }else {
                                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_angle_l_w);
                            }
                        } else if(mStepAttitudeBrief != null && Math.abs(mStepAttitudeBrief.aveStepAngle) < 5){
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_small);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_angle_s);
                            if(mType == 0){
                                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_angle_s);
                            }else {
                                this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_angle_s_w);
                            }
                        } else {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_nor);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_step_angle_n);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_step_angle_n);
                        }
                        break;
                    case 3://手臂角度
                        this.dataBinding.txTopUnit.setVisibility(INVISIBLE);
                        this.dataBinding.txTopNum.setText(String.format(Locale.getDefault(), "%dº", mStepAttitudeBrief.aveHandringAngle));
                        // Arm angle uses the same three-way rule with the bounds 140 and 70. 70
                        // and 140 themselves count as normal.
                        if (mStepAttitudeBrief != null && Math.abs(mStepAttitudeBrief.aveHandringAngle) > 140) {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_large);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_hangring_angle_l);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_hangring_angle_l);
                        } else if(mStepAttitudeBrief != null && Math.abs(mStepAttitudeBrief.aveHandringAngle) < 70){
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_small);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_warn));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_hangring_angle_s);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_hangring_angle_s);
                        } else {
                            this.dataBinding.txTopState.setText(R.string.ixtetec_step_attitude_nor);
                            this.dataBinding.txTopState.setTextColor(mContext.getResources().getColor(R.color.ixtetec_step_attitude_normal));
                            this.dataBinding.txProposalTitle.setText(R.string.ixtetec_step_attitude_proposal_title_hangring_angle_n);
                            this.dataBinding.txProposal.setText(R.string.ixtetec_step_attitude_proposal_hangring_angle_n);
                        }
                        break;
                }
            }
        }

        //初始化底部描述
        this.dataBinding.txDescTitle.setText(mDescTitles.get(mItemType));
        // This runs for every item type and whether or not a brief exists.
        this.dataBinding.txDesc.setText(mDescs.get(mItemType));
        this.dataBinding.ivDesc.setImageResource(mDescImgs.get(mItemType));
    }

    /**
     * 配置折线图表
     */
    @SuppressLint("DefaultLocale")
    private void GenerateLineData() {

        // Configures axes, formatters and padding only. Entries are filled later by SetData,
        // posted to the chart so that it runs on the UI thread after the calls already queued.
        this.dataBinding.chartTop.setMinOffset(0.f);
        this.dataBinding.chartTop.setExtraLeftOffset(0.f);
        this.dataBinding.chartTop.setExtraTopOffset(10.f);
        this.dataBinding.chartTop.setExtraRightOffset(25.f);
        this.dataBinding.chartTop.setExtraBottomOffset(10.f);

        this.dataBinding.chartTop.setDrawGridBackground(false);

        Description desc = this.dataBinding.chartTop.getDescription();
        desc.setEnabled(false);

        this.dataBinding.chartTop.setTouchEnabled(false);

        // 该参数为true时，图表（轴和数据部分）将可以拖动
        this.dataBinding.chartTop.setDragEnabled(true);

        // 允许缩放
        this.dataBinding.chartTop.setScaleEnabled(true);

        XAxis xAxis = this.dataBinding.chartTop.getXAxis();
        xAxis.setLabelCount(5, true);
        xAxis.setTextColor(Color.GRAY);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        // Dashed vertical grid lines at each of the five forced x labels.
        xAxis.enableGridDashedLine(DisplayUtil.dp2px(5.f), 10000f, 0f);
        xAxis.setGridColor(Color.GRAY);
        xAxis.setAxisMinimum(0f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Negative x values occur only at the invisible padding point SetData places left
                // of zero, so they get no label.
                if(value < 0){
                    return "";
                }

                // x values are read as seconds. For a single record they count from the first
                // sample, so 3725 reads 01:02:05. In aggregate mode the axis spans 0 to 86400 and
                // shows hours and minutes only.
                int nTime = (int) value;
                if (mAllData == null) {
                    return String.format(Locale.getDefault(), "%02d:%02d:%02d", nTime / 3600, (nTime % 3600) / 60, nTime % 60);
                } else {
                    return String.format(Locale.getDefault(), "%02d:%02d", nTime / 3600, (nTime % 3600) / 60);
                }
            }
        });
        YAxis yLeftAxis = this.dataBinding.chartTop.getAxisLeft();
        yLeftAxis.setLabelCount(5);
        yLeftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yLeftAxis.setTextColor(mContext.getResources().getColor(R.color.ixtetec_gray_font));
        yLeftAxis.setTextSize(8.f);
        // Equal min and max widths fix the left label column at 25, which keeps the plot area the
        // same width whatever the label text.
        yLeftAxis.setMaxWidth(25.f);
        yLeftAxis.setMinWidth(25.f);
        yLeftAxis.setDrawAxisLine(true);
        yLeftAxis.setDrawGridLines(false);
        yLeftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The y label unit follows the metric. Force values arrive already divided by 10
                // from SetData, so they are printed as-is with one decimal.
                switch (mItemType) {
                    case 0://时间
                        return String.format(Locale.getDefault(), "%dms", (int) value);
                    case 1://冲击
                        return String.format(Locale.getDefault(), "%.1fg", value);
                    case 2://落地角度
                    case 3://手臂角度
                        return String.format(Locale.getDefault(), "%dº", (int) value);
                }
                return "";
            }
        });

        YAxis yRightAxis = this.dataBinding.chartTop.getAxisRight();
        yRightAxis.setEnabled(false);

        this.dataBinding.chartTop.setPinchZoom(true);

        this.dataBinding.chartTop.post(new Runnable() {
            @Override
            public void run() {
                SetData();
            }
        });
    }

    /**
     * 填充数据
     */
    private void SetData() {
        // Down-samples all records to about CHART_SIZE points in total, averaging the samples
        // between emitted points. Each record becomes its own line, next to a transparent padding
        // set. It assumes mStepAttitudes is non-empty, which loadData checks before calling
        // GenerateLineData.
        ArrayList<ArrayList<Entry>> values = new ArrayList<>();
        ArrayList<Entry> tryPoint = new ArrayList<>();

        int size = 0;
        for(StepAttitudeData sleepRiseData : mStepAttitudes){
            size += sleepRiseData.GetDataSize();
        }

        // This is the number of samples per emitted point, never below 1. For example, 1000
        // samples give 1000 / 200 = 5, while 120 samples give 1.
        float scaleStep = (float) size / Math.min(size, CHART_SIZE);
        int total = 0;
        int avgNum = 0;
        float avgVal = 0.f;
        int yMax = 0;

        //图表的偏移量
        int lineChartOffset = 0;

        int lineChartData = 0;

        StepAttitudeData firstData = mStepAttitudes.get(0);

        // A single record is plotted relative to its first sample, spanning from the first begin
        // to the last end. Aggregate mode uses absolute x over a full 86400-second day.
        if(null == mAllData){
            if(firstData.GetDataSize() > 0){
                lineChartData = firstData.GetData(firstData.GetDataSize() - 1).end - firstData.GetData(0).begin;
                lineChartOffset = firstData.GetData(0).begin;
            }
        }else{
            lineChartOffset = 0;
            lineChartData = 86400;
        }

        // This padding point sits one ninth of the span left of zero, for example at −100 for a
        // span of 900. Together with the closing point at the full span, it fixes the x range at y
        // 0.
        tryPoint.add(new Entry(-lineChartData / 9.f, 0));
        for(StepAttitudeData stepAttitudeData : mStepAttitudes){
            ArrayList<Entry> list1 = new ArrayList<>();
            values.add(list1);

            for(int i = 0; i < stepAttitudeData.GetDataSize(); i++){
                StepAttitudeData.Data data = stepAttitudeData.GetData(i);

                ++total;
                float yTemp = 0.0f;
                // Item type 4 never reaches this method, so yTemp stays 0 only for an unexpected
                // type. Force is scaled by 1/10 to match the displayed unit.
                switch (mItemType) {
                    case 0://时间
                        yTemp = data.stepTime * 1.f;
                        break;
                    case 1://冲击
                        yTemp = data.force / 10.f;
                        break;
                    case 2://落地角度
                        yTemp = data.stepAngle * 1.f;
                        break;
                    case 3://手臂角度
                        yTemp = data.handringAngle * 1.f;
                        break;
                }

                ++avgNum;
                avgVal += yTemp;
                // A point is emitted once the running sample count reaches the emitted count times
                // scaleStep. With scaleStep 5, the first point averages sample 1 and the next
                // averages samples 2 to 5. The sample count and list1 both restart for each
                // record.
                if (list1.size() * scaleStep > i + 1 && i != stepAttitudeData.GetDataSize() - 1)
                    continue;

                //计算平均值
                float yVal = avgNum > 0 ? avgVal / avgNum : 0.f;
                avgNum = 0;
                avgVal = 0.f;

                //最大值
                yMax = (int) (yMax == 0 ? yVal : (yMax < yVal ? yVal : yMax));

                // Each point is placed at the begin of the sample that closed its group, shifted
                // by the offset. The final sample adds a second point at its end, so the line
                // reaches the record's last time.
                list1.add(new Entry(data.begin - lineChartOffset, yVal));
                if (i == stepAttitudeData.GetDataSize() - 1) {
                    list1.add(new Entry(data.end - lineChartOffset, yVal));
                }
            }
        }

        tryPoint.add(new Entry(lineChartData, 0));

        // Existing chart data is reused only if it has more sets than there are records. Index 0
        // is always the padding set and the records follow from index 1, matching the order in
        // which the else branch adds them.
        if ( this.dataBinding.chartTop.getData() != null && this.dataBinding.chartTop.getData().getDataSetCount() > values.size()) {
            int i = 1;
            for (ArrayList<Entry> list : values) {
                LineDataSet set1 = (LineDataSet) this.dataBinding.chartTop.getData().getDataSetByIndex(i++);
                set1.setValues(list);
            }
            LineDataSet set1 = (LineDataSet) this.dataBinding.chartTop.getData().getDataSetByIndex(0);
            set1.setValues(tryPoint);
            this.dataBinding.chartTop.getData().notifyDataChanged();
            this.dataBinding.chartTop.notifyDataSetChanged();
        } else {

            // 修补头尾点，用于折线图区域填充
            LineDataSet tryPointset = new LineDataSet(tryPoint, "null");
            tryPointset.setColor(ContextCompat.getColor(mContext, R.color.ixtetec_transparent));
            tryPointset.setDrawCircles(false);
            tryPointset.setDrawCircleHole(false);
            tryPointset.setHighlightEnabled(false);

            ArrayList<com.github.mikephil.charting.interfaces.datasets.ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(tryPointset);
            for (int i = 0; i < values.size(); i++) {
                ArrayList<Entry> list = values.get(i);
                LineDataSet set1 = new LineDataSet(list, "stepAttitude" + i);
                set1.setDrawIcons(false);
                // Each record line is a smoothed, filled curve without point markers. The gradient
                // fill drawable is used only on SDK 18 and above, and older versions get a
                // transparent fill.
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setCubicIntensity(0.05f);
                set1.setColor(ContextCompat.getColor(mContext, R.color.ixtetec_step_attitude_normal));
                set1.setLineWidth(2.f);
                set1.setDrawCircles(false);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(true);
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(mContext, R.drawable.ixtetec_fade_runrecord_step_attitude_chart));
                } else {
                    set1.setFillColor(ContextCompat.getColor(mContext, R.color.ixtetec_transparent));
                }
                dataSets.add(set1); // add the data sets
            }

            LineData data = new LineData(dataSets);
            data.setDrawValues(false);

            this.dataBinding.chartTop.setData(data);
        }

        Legend l = this.dataBinding.chartTop.getLegend();
        l.setEnabled(false);
        // Legend and refresh apply on both paths, whether the chart data was reused or newly
        // built.
        this.dataBinding.chartTop.invalidate();
    }

    /*******************内部回调函数实现 begin ********************/
    private LogicRunSpirit.Listener mRunSpiritListener = new LogicRunSpirit.Listener() {
        // When sample data arrives, only an aggregate page that has not yet built its brief
        // reloads. This retries the merge that was missing cached records.
        @Override
        public void GetStepAttitudeData(int errCode, String errMsg, long time) {
            if (0 == errCode && mAllData != null && mStepAttitudeBrief == null) {
                reload(mAllData);
            }
        }

        @Override
        public void GetStepAttitudeDataBriefRet(int errCode, String errMsg, Map<Long, Boolean> responses) {
            // Reloads at most once per response, and only when the response contains at least one
            // brief id this page references.
            if (0 == errCode && mAllData != null && mStepAttitudeBrief == null) {
                for (long id : mAllData.stepAttitudeData) {
                    if (responses.containsKey(id)) {
                        reload(mAllData);
                        break;
                    }
                }
            }
        }
    };
    /*******************内部回调函数实现 end ********************/

    public void destroy() {
        // This pairs with the registration in init and is the only place the listener is removed.
        // onDetachedFromWindow does not call it, so owners of the page must call destroy.
        LogicMgr.Get(LogicRunSpirit.class).RemoveListener(mRunSpiritListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
