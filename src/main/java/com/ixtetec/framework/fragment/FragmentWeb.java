/*
 * Fragment that shows a URL in a TDWebView under a UIHead title bar, with a progress bar driven by
 * the page load. Arguments from getInstance are read in onViewInit, which skips loading when there
 * is no network. Back presses walk the web history before leaving. WebView timers follow pause,
 * resume and hide/show, and the keyboard helper follows hide/show. A saved state marks the page
 * for one reload the next time the fragment is shown.
 */
package com.ixtetec.framework.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentWebBinding;
import com.ixtetec.framework.base.basefragment.BaseDataBindingFragment;
import com.ixtetec.framework.utils.KeyBoardHelper;
import com.ixtetec.framework.utils.LogUtil;
import com.ixtetec.framework.utils.NetworkUtil;
import com.ixtetec.framework.utils.ProgressUtil;
import com.ixtetec.framework.view.TDWebView;
import com.ixtetec.framework.view.UIHead;

import org.jetbrains.annotations.NotNull;

public class FragmentWeb extends BaseDataBindingFragment<FragmentWebBinding> {

    private String mTitle;
    private String url;
    private boolean mIsNeedReload = false;


    /**
     * The url and title go into the arguments so they survive re-creation; onViewInit reads them
     * back under the same keys.
     */
    public static FragmentWeb getInstance(@NotNull String url, @NotNull String title) {
        FragmentWeb fragmentWeb = new FragmentWeb();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragmentWeb.setArguments(bundle);
        return fragmentWeb;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (null != savedInstanceState) {
            // onSaveInstanceState always stores true, so any restored fragment reloads its page
            // once on its next show.
            mIsNeedReload = savedInstanceState.getBoolean("isNeedReload");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }


    @Override
    public void onViewInit(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            url = bundle.getString("url");
            mTitle = bundle.getString("title", "");
        }
        mBinding.head.setOnClickButtonListener(OnHead);

        mBinding.viewWeb.init(mContext, this);

        mBinding.head.setTitle(mTitle);
        // 网络类型为0时不显示网页
        boolean isNoNetwork = NetworkUtil.checkNetWorkType(mContext) == 0;

        // Network type 0 means no network. The web view and progress bar are then hidden, and
        // goWeb is not called, so no URL is loaded here.
        mBinding.viewWebProgressbar.setVisibility(isNoNetwork ? View.GONE : View.VISIBLE);
        mBinding.viewWeb.setVisibility(isNoNetwork ? View.GONE : View.VISIBLE);

        initWeb();
        if (!isNoNetwork) {
            goWeb();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        // WebView timers are process-wide and are paused by onPause or a hide, so they are resumed
        // before use.
        mBinding.viewWeb.resumeTimers();

        mBinding.viewWeb.setWebViewListener(new TDWebView.WebViewListener() {
            @Override
            public void onProgressChanged(int progress) {
                ProgressUtil.setProgressWithAnim(mBinding.viewWebProgressbar, progress);
            }

            @Override
            public void onReceivedTitle(String title) {
                // When arguments exist, mTitle is never null, because a missing or null title
                // gives the empty string. The page title is therefore adopted only when the
                // fragment has no arguments.
                if (mTitle == null) {
                    mTitle = title;
                    mBinding.head.setTitle(mTitle);
                }
            }
        });
    }

    private void goWeb() {
        mBinding.viewWeb.loadUrl(url);
        LogUtil.d(TAG, "url=" + url);
    }

    private final UIHead.OnClickButtonListener OnHead = new UIHead.OnClickButtonListener() {
        @Override
        public void onBack() {
            // The title-bar back button first steps back in the page history and leaves the
            // fragment only when there is no history.
            if (mBinding.viewWeb.canGoBack()) {
                mBinding.viewWeb.goBack();
            } else {
                goBack();
            }
        }

        @Override
        public void onClickItem(View v) {
        }
    };

    @Override
    public boolean handleBackPress() {
        // Returns true when the press was consumed, first by the base class and then by the web
        // history. Returning false lets the host handle it.
        if (super.handleBackPress()) {
            return true;
        }
        if (mBinding.viewWeb.canGoBack()) {
            mBinding.viewWeb.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBinding.viewWeb.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBinding.viewWeb.pauseTimers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBinding.viewWeb.removeAllViews();
        mBinding.viewWeb.destroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            KeyBoardHelper.getInstance(mContext).init();
            mBinding.viewWeb.resumeTimers();
            // The page reloads once and the flag is cleared, so later shows do not reload again.
            if (mIsNeedReload) {
                mBinding.viewWeb.reload();
                mIsNeedReload = false;
            }
        } else {
            // Hiding pauses the process-wide WebView timers and releases the keyboard helper;
            // showing reverses both.
            KeyBoardHelper.onDestroy();
            mBinding.viewWeb.pauseTimers();
        }
    }

    @Override
    public void onDestroyView() {
        KeyBoardHelper.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isNeedReload", true);
    }
}
