/*
 * Ties each fragment to its hosting BaseActivity for status-bar styling, back navigation and
 * event-bus registration. onAttach caches the activity in mContext, which the navigation and
 * window code depend on. For full-page fragments, onResume and onHiddenChanged reapply the font
 * colour and fullscreen flag whenever the fragment becomes visible. goBack pops the activity back
 * stack at once while started; otherwise it sets mIsBack so the pop happens on the next onStart.
 */
package com.ixtetec.framework.base.basefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.annotation.AnimatorRes;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.ixtetec.device.R;
import com.ixtetec.framework.base.BaseActivity;
import com.ixtetec.framework.event.Event;
import com.ixtetec.framework.event.EventBusUtil;
import com.ixtetec.framework.utils.StatusUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Null until onAttach, which is why the setters check it before touching the window.
     */
    protected BaseActivity<?> mContext;

    /**
     * Set by goBack while the fragment is stopped; onStart reads it to perform the postponed pop
     * or finish.
     */
    protected boolean mIsBack = false;
    /**
     * Chooses between popping to the bottom of the stack and popping one entry, both for an
     * immediate pop and for a deferred one.
     */
    protected boolean mIsToRoot = false;

    /**
     * True between onStart and onStop; goBack uses it to decide whether it may pop now.
     */
    protected boolean mIsStart = false; //Fragment是否已经开始了
    /**
     * Reset in onDestroy; onResume uses it so onFragmentStart fires only on the first resume.
     */
    protected boolean mFragmentIsInit = false;  //Fragment及其容器是否初始化完成

    protected boolean mDefStatusLight = true;
    protected boolean mHideStatusBar = false;     //默认不隐藏

    protected View mView = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the hosting activity to be a BaseActivity; any other host type makes this cast
        // throw ClassCastException.
        mContext = (BaseActivity<?>) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        //监听View绘制
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //移除监听，保证只回调一次
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!isVisible()) return; //过滤肯定不会再显示的Fragment
                // The qualified call reaches the fragment's own hook rather than recursing into
                // this listener's onGlobalLayout.
                BaseFragment.this.onGlobalLayout();
            }
        });

        //接收Toucch，屏蔽下层界面的点击响应
        view.setOnTouchListener(this);

        // Registering here, once the view exists, pairs with the unregister in onDestroy.
        if (isRegisterEventBus()) EventBusUtil.register(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //接收Touch，屏蔽下层界面的点击响应
        return true;
    }

    /**
     * Fragment首次onResume()时调用一次
     * ①全屏Fragment需要控制全屏时，可以通过setHideStatusBar(...)进行控制，默认为false
     * ②需要动态改变状态栏文字颜色的Fragment，需要重载statusFontColorLight()方法进行控制，默认为true
     */
    protected void onFragmentStart() {
    }

    /**
     * ViewTree监听布局完毕
     * 需要获取View宽高的话，就放在这里执行
     */
    protected void onGlobalLayout() {
    }

    /**
     * 只有全屏页面，才会应用{@link #setHideStatusBar(boolean)}}和{@link #statusFontColorLight()}
     *
     * @return false代表非全屏页面，默认true
     */
    protected boolean isFullPage() {
        // Subclasses that are not full-screen pages return false, so showing or resuming them
        // leaves alone the window style set by a full page.
        return true;
    }

    /**
     * 状态栏颜色
     *
     * @return 是否浅色
     */
    protected boolean statusFontColorLight() {
        return mDefStatusLight;
    }

    /**
     * 改变默认的颜色
     *
     * @param defStatusLight
     */
    public void setDefStatusLight(boolean defStatusLight) {
        mDefStatusLight = defStatusLight;
        // Without an attached activity the value is only stored; onResume or onHiddenChanged apply
        // it later.
        if (mContext != null && isFullPage())
            StatusUtil.setStatusFontColor(mContext, mDefStatusLight);

    }

    /**
     * 设置是否隐藏状态栏
     *
     * @param hideStatusBar
     */
    public void setHideStatusBar(boolean hideStatusBar) {
        mHideStatusBar = hideStatusBar;
        if (mContext != null && isFullPage()) { //当前是全屏模式，应该立即生效，其他情况会由Fragment接管
            if (mHideStatusBar)
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /*********************************************Fragment功能函数封装，方便调用***************************************************************/
    /**
     * 添加Fragment
     *
     * @param fragment
     * @param addToBackStack
     */
    public void addFragment(BaseFragment fragment, boolean addToBackStack) {
        // Delegates the transaction to the activity, passing this fragment as the source and four
        // slide animations for enter, exit, pop-enter and pop-exit.
        mContext.addFragment(this, fragment, addToBackStack, R.anim.ixtetec_fragment_slide_right_in,
                R.anim.ixtetec_fragment_slide_left_out, R.anim.ixtetec_fragment_slide_left_in, R.anim.ixtetec_fragment_slide_right_out);
    }

    /**
     * 添加Fragment，无动画
     *
     * @param fragment
     * @param addToBackStack
     */
    public void addFragmentWithoutAni(BaseFragment fragment, boolean addToBackStack) {
        mContext.addFragmentWithoutAni(this, fragment, addToBackStack);
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     */
    public void addFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    /**
     * 添加Fragment到栈
     *
     * @param fragment          Fragment的实例
     * @param addToBackStack    添加到栈
     * @param enterAniRes       Fragment从后台恢复的进入的动画
     * @param exitAniRes        Fragment从前台退入后台的最后阶段动画
     * @param popEnterAniRes    Fragment从后台进入前台的动画
     * @param popExitAniRes     Fragment在前台顶部退回或者被顶出去的动画
     */
    public void addFragmentWithAnim(BaseFragment fragment, boolean addToBackStack, @AnimatorRes @AnimRes int enterAniRes,
                                    @AnimatorRes @AnimRes int exitAniRes, @AnimatorRes @AnimRes int popEnterAniRes,
                                    @AnimatorRes @AnimRes int popExitAniRes) {
        mContext.addFragment(this, fragment, addToBackStack, enterAniRes, exitAniRes, popEnterAniRes, popExitAniRes);
    }

    /**
     * 当Activity中的onBackPress()回调时被调用
     * 当前Fragment和所有可见的子Fragment的返回键事件都会响应
     *
     * @return true代表已处理
     */
    @CallSuper
    public boolean handleBackPress() {
        // 获取所有已经添加的Fragment
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Only visible BaseFragment children get the event, and the first one that returns true
        // stops the loop; nested children are reached because each child's handleBackPress repeats
        // this scan.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) fragment;
                boolean visible = baseFragment.isVisible();
                if (visible && baseFragment.handleBackPress())
                    return true;
            }
        }
        return false;
    }



    /***********************************************EventBus相关封装************************************************************************************/

    /**
     * 是否要在{@link #onViewCreated(View, Bundle)}中注册EventBus
     *
     * @return true代表注册，false代表关闭
     */
    protected boolean isRegisterEventBus() {
        return true; //默认开启
    }

    /**
     * 接收事件
     *
     * @param event 事件综合类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Event event) {
    }


    /****************************************生命周期相关反馈************************************************************************/

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that a goBack issued while stopped is deferred instead of popping the stack
        // right away.
        mIsStart = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStart = true;
        //防止某些View触发finish/goBack时，界面仍未onStart()而出错
        if (mIsBack) {
            mIsBack = false;
            // The deferred pop mirrors goBack: with entries left it pops, otherwise the activity
            // finishes. The toRoot pop passes null rather than the tag given to goBack, so a
            // deferred pop always clears the whole stack.
            if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (mIsToRoot)
                    mContext.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else
                    mContext.getSupportFragmentManager().popBackStack();
            } else {
                //已经到了栈最底层
                mContext.finish();
            }
        }
    }

    /**
     * 显示状态变换时，控制全屏样式
     *
     * @param hidden 显示状态变换
     */
    @Override
    @CallSuper
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //Fragment显示与隐藏的回调,由FragmentTransaction触发
        if (isFullPage() && !hidden) { //这里只需要用到显示的回调就足够了，隐藏的话交给子Fragment的隐藏时处理即可
            // Only the becoming-visible case reapplies the style, so the full page that was just
            // shown sets the window last.
            StatusUtil.setStatusFontColor(mContext, statusFontColorLight());
            if (mHideStatusBar)
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void finish() {
        // Navigates back within the fragment stack, and finishes the activity only when no
        // back-stack entry is left.
        goBack();
    }


    /**
     * 后退
     */
    public void goBack() {
        goBack(false);
    }

    /**
     * 后退
     *
     * @param toRoot 是否退到栈底
     */
    public void goBack(boolean toRoot) {
        goBack(toRoot, null);
    }

    /**
     * 退到指定的标签
     *
     * @param toRoot
     * @param tag    Fragment第二个参数，tag信息
     */
    protected void goBack(boolean toRoot, String tag) {
        // Stored before the null check so that a deferred pop in onStart still knows the requested
        // depth.
        mIsToRoot = toRoot;
        if (mContext == null) return;
        //当前Fragment在前
        if (mIsStart) {
            if (mContext.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Example: with three entries and toRoot true, popping with a tag removes entries
                // down to and including the one added with that tag; a null tag removes all three.
                if (mIsToRoot)
                    mContext.getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                else
                    mContext.getSupportFragmentManager().popBackStack();
            } else {
                //已经到了栈最底层
                mContext.finish();
            }
        }
        //后台Fragment
        else {
            mIsBack = true;  //标记稍后恢复的时候需要pop
        }
    }


    @Override
    public void onDestroy() {
        mFragmentIsInit = false;
        // Uses the same isRegisterEventBus check as onViewCreated so that registering and
        // unregistering stay paired.
        if (isRegisterEventBus()) EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first resume sets the flag and calls onFragmentStart; later resumes after a
        // pause skip it until onDestroy clears the flag.
        if (!mFragmentIsInit) {
            mFragmentIsInit = true;
            onFragmentStart();
        }
        //当前Fragment的焦点, 和Hidden在同一个地方处理
        if (!isHidden() && isFullPage()) {
            // Runs on every resume, not just the first, so coming back from another activity
            // restores this page's status-bar style; hidden fragments are skipped because
            // onHiddenChanged handles them when they are shown.
            StatusUtil.setStatusFontColor(mContext, statusFontColorLight());
            //执行Hide的改变（全屏/非全屏）
            if (mHideStatusBar)
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Told by a page of a paged screen that it begins or ends loading its data (FragmentStepMain
     * overrides them); nothing happens by default.
     */
    public void BeginLoadData() {
    }

    public void EndLoadData() {
    }
}
