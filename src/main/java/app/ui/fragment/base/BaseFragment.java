/*
 * Base fragment bound to a hosting BaseActivity. It opens fragments through the activity with
 * slide animations and forwards back presses to its visible child fragments. A pop requested while
 * the fragment is stopped is deferred until the next onStart. It reapplies status bar light mode
 * and fullscreen flags on each resume or unhide, and fires onFirstLayout and onFirstResume once
 * each. Between onViewCreated and onDestroy it is registered on the EventBus when
 * isEventBusEnabled allows.
 */
package app.ui.fragment.base;

import app.event.EventBusUtils;
import app.event.MessageEvent;
import app.util.StatusBarUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixtetec.device.R;
import com.ixtetec.framework.base.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    public BaseActivity<?> activity;
    public final String tag = this.getClass().getSimpleName();
    public boolean pendingPop = false;
    public boolean popInclusive = false;

    public boolean isStarted = false;
    public boolean firstResume = false;
    public boolean lightStatusBar = true;
    public boolean fullscreen = false;

    public View rootView = null;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a BaseActivity. Before onAttach
        // the field is null, and only popBackStackTo checks for that.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so it runs only on the first global layout; if
                // the fragment is not visible at that moment, onFirstLayout is skipped for good.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!isVisible()) {
                    return;
                }
                onFirstLayout();
            }
        });
        // 屏蔽写在父布局的触摸事件穿透 View.setOnTouchListener;
        view.setOnTouchListener(this);

        if (isEventBusEnabled()) {
            EventBusUtils.register(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void onFirstLayout() {

    }

    public void onFirstResume() {

    }

    public boolean shouldSetStatusBar() {
        return true;
    }

    public boolean isLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * Delegates to the host BaseActivity with this fragment as the origin and four slide animation
     * resources; the one-argument overload passes enableAnim as true.
     */
    public void startFragment(BaseFragment fragment, boolean enableAnim) {
        activity.addFragment(this, fragment, enableAnim,
                R.anim.ixtetec_fragment_slide_right_in,
                R.anim.ixtetec_fragment_slide_left_out,
                R.anim.ixtetec_fragment_slide_left_in,
                R.anim.ixtetec_fragment_slide_right_out);
    }

    public void startFragment(BaseFragment fragment) {
        startFragment(fragment, true);
    }

    /**
     * 传递给可见的子fragment处理返回键，都不处理的时候返回false；
     */
    @CallSuper
    public boolean handleBackPressed() {
        boolean handled = false;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseFragment) {
                BaseFragment n = (BaseFragment) f;
                if (n.isVisible()) {
                    // The assignment inside the condition keeps a true result; children earlier in
                    // the manager's list get the first chance, and the loop stops at the first
                    // visible child that handles the press.
                    if (handled = n.handleBackPressed()) {
                        break;
                    }
                }
            }
        }
        return handled;
    }

    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(MessageEvent event) {
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Carries out a pop that popBackStackTo deferred while the fragment was stopped.
        // popInclusive still holds that request's value, but here the name passed is null, and an
        // inclusive pop with a null name removes every back stack entry.
        if (pendingPop) {
            pendingPop = false;
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (popInclusive) {
                    activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    activity.getSupportFragmentManager().popBackStack();
                }
            } else {
                // With no back stack entries left, a pop closes the activity instead.
                activity.finish();
            }
        }
    }

    @CallSuper
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies this fragment's window style when it is shown again, because the window flags
        // are shared with whichever sibling was shown in the meantime.
        if (shouldSetStatusBar() && !hidden) {
            StatusBarUtils.setLightMode(activity, isLightStatusBar());
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void popFragment() {
        popFragmentSilently();
    }

    public void popFragmentSilently() {
        popFragment(false);
    }

    /**
     * popFragment() and popFragmentSilently() both arrive here with inclusive false, which pops
     * only the top entry.
     */
    public void popFragment(boolean inclusive) {
        popBackStackTo(inclusive, null);
    }

    public void popBackStackTo(boolean inclusive, String tag) {
        this.popInclusive = inclusive;
        if (activity == null) {
            return;
        }
        // popBackStack throws IllegalStateException once the manager's state is saved, so a
        // stopped fragment only sets pendingPop and lets onStart perform the pop.
        if (isStarted) {
            if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (popInclusive) {
                    // tag names the entry to pop back to; with POP_BACK_STACK_INCLUSIVE that entry
                    // is removed as well, and a null tag clears the whole stack.
                    activity.getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    activity.getSupportFragmentManager().popBackStack();
                }
            } else {
                activity.finish();
            }
        } else {
            pendingPop = true;
        }
    }

    @Override
    public void onDestroy() {
        // Resetting this flag lets the next onResume of this instance call onFirstResume again.
        firstResume = false;
        if (isEventBusEnabled()) {
            EventBusUtils.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // firstResume stays true until onDestroy, so onFirstResume runs once per create–destroy
        // cycle rather than on every resume.
        if (!firstResume) {
            firstResume = true;
            onFirstResume();
        }
        // Hidden fragments skip this step so that only the shown one sets the window flags;
        // onHiddenChanged covers the moment a hidden fragment is shown later.
        if (!isHidden()) {
            if (shouldSetStatusBar()) {
                StatusBarUtils.setLightMode(activity, isLightStatusBar());
                if (fullscreen) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
