/*
 * Base for data-bound activities that host BaseFragment screens. onCreate inflates the subclass
 * layout and appends a full-size FrameLayout with id actmain_fragments to the binding root. Every
 * addFragment call adds into that container, hides the current top fragment and by default pushes
 * onto the back stack. The back key walks a fixed chain: an optional BackPressListener, visible
 * fragments, the back stack, then exit(). The activity is on EventBus between onCreate and
 * onDestroy unless a subclass turns that off, and it keeps the font scale at its default.
 */
package com.ixtetec.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtetec.device.R;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.event.Event;
import com.ixtetec.framework.event.EventBusUtil;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.utils.StatusUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 界面基础类
 * @param <B> 布局管理binding类
 */
public abstract class BaseActivity<B extends ViewDataBinding> extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    private long mClickTime = 0;
    private BackPressListener mBackPressListener = null;

    protected B mBinding;

    /**
     * @return 设置布局资源id
     */
    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * 生成界面时初始化
     * @param savedInstanceState 从之前的生成状态恢复
     */
    protected void onViewInit(Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android 8.0 中透明或浮动界面不允许改变屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            Log.i(TAG, "onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);
        // setContentView installs the layout, so the fragment container can only be added after
        // it. The cast below needs the layout root to be a ViewGroup.
        mBinding = DataBindingUtil.setContentView(this, getLayoutRes());

        // 创建fragment根布局
        FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.actmain_fragments);
        layout.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 添加fragment根布局
        ((ViewGroup) mBinding.getRoot()).addView(layout);

        // 初始化屏幕信息
        DisplayUtil.initScreen(this);
        // 强制沉浸状态栏
        StatusUtil.setFullToStatusBar(this);

        // Subclass setup runs after the container and screen info exist but before EventBus
        // registration, so no events are delivered during onViewInit.
        onViewInit(savedInstanceState);

        if (isRegisterEventBus()) {
            EventBusUtil.register(this);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Android 8.0 中透明或浮动界面不允许改变屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            Log.i(TAG, "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each stage consumes the key and stops the chain: listener, then any visible BaseFragment
        // whose handleBackPress returns true, then the back stack, else exit(). So the back key
        // never reaches the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackPressListener != null) {
                if (mBackPressListener.onBackPress()) {
                    return true;
                }
            }

            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragList = fm.getFragments();
            for (Fragment frag : fragList) {
                if (frag instanceof BaseFragment) {
                    BaseFragment fragment = (BaseFragment) frag;
                    if (fragment.isVisible() && fragment.handleBackPress()) {
                        return true;
                    }
                }
            }

            // With a back stack, the top fragment's goBack() decides how to return; popBackStack
            // is used only when no visible, resumed BaseFragment is found.
            if (fm.getBackStackEntryCount() > 0) {
                BaseFragment frag = this.getTopFragment();
                if (frag != null) {
                    frag.goBack();
                } else {
                    fm.popBackStack();
                }
                return true;
            }

            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回键且无可返回的fragment时，关闭界面
     */
    protected void exit() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources() is called only for its side effect of resetting the font scale before the
        // new configuration is passed on.
        if (newConfig.fontScale != 1f)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config;
        // Any non-default system font scale, e.g. 1.3, is replaced by a default configuration on
        // every call, so text keeps its normal size; updateConfiguration writes into the Resources
        // object that is returned.
        if (res.getConfiguration().fontScale != 1f) {
            config = new Configuration();
            config.setToDefaults();//设置默认
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Uses the same flag as onCreate, so an override must return the same value both times or
        // registration and unregistration will not match.
        if (isRegisterEventBus()) {
            EventBusUtil.unregister(this);
        }

        LoadingUtil.destroyActivity(this);
        super.onDestroy();
    }

    /**
     * 判断由于Android 8.0新特性导致的系统异常检测
     * @return true Activity is translucent or floating; false Not satisfied above
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean)m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * mActivityInfo.screenOrientation的值SCREEN_ORIENTATION_UNSPECIFIED
     * @return fixOrientation操作的结果
     */
    private boolean fixOrientation() {
        // Writes straight into the activity's private mActivityInfo so super.onCreate sees an
        // unspecified orientation; returns false if the field can't be read or set.
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo)field.get(this);
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否注册EventBus
     * @return 检测结果
     */
    protected boolean isRegisterEventBus() {
        // Subclasses without event handlers may return false to skip registration. If they do
        // register, the @Subscribe method receiveEvent below gives every subclass at least one
        // subscriber method, which EventBus requires when registering.
        return true;
    }

    /**
     * 监听EventBus事件
     * @param event 注册的Data为Event类型的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(Event event) {
        // do nothing
    }

    /**
     *  返回当前最顶层的fragment
     * @return fragment
     */
    public BaseFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // findFragmentById returns the fragment most recently added to the container, normally the
        // one addFragment last showed. It is used only if visible and resumed. Otherwise all
        // fragments are scanned and the first visible, resumed BaseFragment wins, and null means
        // none qualifies.
        BaseFragment f = (BaseFragment) fm.findFragmentById(R.id.actmain_fragments);
        if (f != null && f.isVisible() && f.isResumed())
            return f;

        List<Fragment> fragList = fm.getFragments();

        for (Fragment frag : fragList) {
            if (frag instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) frag;
                if (baseFragment.isVisible() && baseFragment.isResumed()) {
                    return baseFragment;
                }
            }
        }

        return null;
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        // Only one listener is held: a new one replaces the old, and null turns the stage off.
        mBackPressListener = backPressListener;
    }

    public interface BackPressListener {
        boolean onBackPress();
    }

    public void addFragment(BaseFragment newFragment) {
        // Overloads without a current fragment pass null, so the full addFragment hides whatever
        // getTopFragment finds.
        this.addFragment(null, newFragment, true);
    }

    public void addFragment(BaseFragment fragment, BaseFragment newFragment) {
        this.addFragment(fragment, newFragment, true);
    }

    public void addFragment(BaseFragment fragment, BaseFragment newFragment, boolean bBackStack) {
        addFragment(fragment, newFragment, bBackStack,
                R.anim.ixtetec_fragment_slide_right_in,
                R.anim.ixtetec_fragment_slide_left_out,
                R.anim.ixtetec_fragment_slide_left_in,
                R.anim.ixtetec_fragment_slide_right_out);
    }

    public void addFragmentWithoutAni(BaseFragment newFragment) {
        this.addFragmentWithoutAni(null, newFragment, true);
    }

    public void addFragmentWithoutAni(BaseFragment fragment, BaseFragment newFragment, boolean bBackStack) {
        addFragment(fragment, newFragment, bBackStack, null, null, null, null);
    }

    public void addFragment(BaseFragment fragment,
                            BaseFragment newFragment,
                            boolean bBackStack,
                            Integer enterAnim,
                            Integer exitAnim,
                            Integer popEnterAnim,
                            Integer popExitAnim) {
        FragmentManager fm = getSupportFragmentManager();

        // The fragment to hide defaults to the current top one, so screens stack rather than
        // overlap; with no top fragment nothing is hidden.
        if (fragment == null) fragment = getTopFragment();
        FragmentTransaction ft = fm.beginTransaction();
        // Animations are applied only when all four are given; addFragmentWithoutAni passes four
        // nulls.
        if (enterAnim != null && exitAnim != null &&popEnterAnim != null &&popExitAnim != null) {
            ft.setCustomAnimations(enterAnim, exitAnim,
                    popEnterAnim, popExitAnim);
        }
        if (fragment != null) {
            ft.hide(fragment);
        }
        // The class name is both the tag and the back stack entry name, so two fragments of the
        // same class share a tag.
        ft.add(R.id.actmain_fragments, newFragment, newFragment.getClass().getName());
        if (bBackStack) {
            ft.addToBackStack(newFragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the transaction run even after state has been saved; such a
        // transaction can be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
}
