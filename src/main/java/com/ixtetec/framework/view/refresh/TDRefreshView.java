/*
 * Draws the pull-to-refresh header and moves it through numbered states as the base view reports
 * drags and the release. The state is 0 while the pull is too short, 1 once releasing would
 * refresh, 2 while refreshing, and 3 or 4 after refreshOK or refreshFailed. doMovement shifts the
 * header and switches between 0 and 1, and doMoveUp either sends it back or starts the refresh.
 * The last refresh time is kept in TimeSPUtil under one fixed key and shown under the tip.
 */
package com.ixtetec.framework.view.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.UiRefreshHeaderBinding;
import com.ixtetec.framework.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TDRefreshView extends RefreshBaseView {

    private UiRefreshHeaderBinding mBinding;

    /**
     * Header offset in dp. onInit may replace it from the refresh_view_marginTop attribute, and
     * getRefreshMarginTop passes it through dp2px.
     */
    private float mRefreshViewMarginTop = 60f;

    public TDRefreshView(Context context) {
        this(context, null);
    }

    public TDRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getRefreshHeaderView() {
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.ui_refresh_header, null, false);
        ((RelativeLayout.LayoutParams) mBinding.llRefresh.getLayoutParams()).topMargin = getRefreshMarginTop();
        ((RelativeLayout.LayoutParams) mBinding.llOk.getLayoutParams()).topMargin = getRefreshMarginTop();
        return mBinding.getRoot();
    }

    @Override
    protected int getRefreshMarginTop() {
        return DisplayUtil.dp2px(mRefreshViewMarginTop);
    }

    @Override
    protected void onInit(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TDRefreshView, 0, 0);
        final float density = context.getResources().getDisplayMetrics().density;
        mRefreshViewMarginTop = attributes.getDimension(R.styleable.TDRefreshView_refresh_view_marginTop, mRefreshViewMarginTop * density) / density;
        attributes.recycle();
    }

    @Override
    protected void doMovement(LinearLayout.LayoutParams param, int marginTop) {
        // A negative marginTop counts as too short a pull, and zero or more counts as ready to
        // release. A state method runs only when the sign changes. A drag from -40 to -30 just
        // moves the header, while -5 to 3 enters state 1 once and plays the flip animation once.
        param.topMargin = marginTop;

        if (marginTop < 0) {
            if (mRefreshState != 0) {
                pullDownToRefresh();
            }
        } else {
            if (mRefreshState != 1) {
                pullUpToRefresh();
            }
        }
    }

    @Override
    protected void doMoveUp(LinearLayout.LayoutParams param) {
        // Releasing in state 0 animates the header back without refreshing. Any other state,
        // including 1, starts a refresh and notifies the listener.
        if (mRefreshState == 0) {
            animRefreshView(500, -3);
        } else {
            animRefreshView(300, -1);
            refreshing();
            if (null != mRefreshListener) {
                setRefreshState(2);//刷新中
                mRefreshListener.onRefresh();
            }
        }
    }

    @Override
    public void pullDownToRefresh() {
        setRefreshState(0);//下拉刷新
        mBinding.llRefresh.setVisibility(View.VISIBLE);
        mBinding.llOk.setVisibility(View.GONE);
        mBinding.tvTip.setText("下拉刷新");
        getRefreshTime();

        // Turns the arrow half a turn about its centre. setFillAfter keeps it turned, and
        // clearAnimation first drops any rotation still running.
        RotateAnimation animation = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        mBinding.ivRefresh.clearAnimation();
        mBinding.ivRefresh.startAnimation(animation);

        mBinding.pbRefresh.setVisibility(View.GONE);
        mBinding.ivRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void pullUpToRefresh() {
        setRefreshState(1);//松开刷新
        mBinding.llRefresh.setVisibility(View.VISIBLE);
        mBinding.llOk.setVisibility(View.GONE);
        mBinding.tvTip.setText("松开刷新");
        getRefreshTime();

        mBinding.ivRefresh.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pull_up));

        RotateAnimation animation = new RotateAnimation(180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        mBinding.ivRefresh.clearAnimation();
        mBinding.ivRefresh.startAnimation(animation);

        mBinding.pbRefresh.setVisibility(View.GONE);
        mBinding.ivRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshing() {
        setRefreshState(2);
        mBinding.llRefresh.setVisibility(View.VISIBLE);
        mBinding.llOk.setVisibility(View.GONE);
        mBinding.tvTip.setText("正在刷新...");
        getRefreshTime();

        // Stored after getRefreshTime has already filled the label, so during this refresh the
        // label still shows the previous time. The new time appears on the next pull.
        TimeSPUtil.getInstance(mContext).setRefreshTime("MyMobile", getDate("MM-dd HH:mm", System.currentTimeMillis()) + "");

        mBinding.ivRefresh.clearAnimation();
        mBinding.ivRefresh.setVisibility(View.GONE);
        mBinding.pbRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshOK() {
        setRefreshState(3);
        mBinding.llRefresh.setVisibility(View.GONE);
        mBinding.llOk.setVisibility(View.VISIBLE);
        mBinding.tvOk.setText("刷新成功");
        mBinding.ivOk.setImageDrawable(getResources().getDrawable(R.drawable.pull_ok));
    }

    @Override
    public void refreshFailed() {
        setRefreshState(4);
        mBinding.llRefresh.setVisibility(View.GONE);
        mBinding.llOk.setVisibility(View.VISIBLE);
        mBinding.tvOk.setText("刷新失败");
        mBinding.ivOk.setImageDrawable(getResources().getDrawable(R.drawable.pull_failure));
    }

    public void getRefreshTime() {
        String tStr = TimeSPUtil.getInstance(mContext).getRefreshTime("MyMobile");
        // TimeSPUtil returns an empty string for a missing key, so the time line stays hidden
        // until a refresh has been stored.
        if (null != tStr && !"".equals(tStr)) {
            mBinding.tvTime.setVisibility(View.VISIBLE);
            mBinding.tvTime.setText(String.format("上次刷新:%s", tStr));
        } else {
            mBinding.tvTime.setVisibility(View.GONE);
        }
    }

    public static String getDate(String pattern, long timeStamps) {
        Date date = new Date(timeStamps);
        // Builds a new formatter on every call, using the default locale and time zone.
        SimpleDateFormat mDateFormat = new SimpleDateFormat(pattern);
        return mDateFormat.format(date);
    }
}
