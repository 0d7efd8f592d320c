/*
 * A header bar view that inflates the ui_head layout into itself and colours the title, back arrow
 * and divider from per-instance colours taken from the static defaults. It can also place a row of
 * text or image buttons at the end of the bar. Taps on the back arrow and on the buttons both go
 * to one OnClickButtonListener, each through OnStandardClick so quick repeat taps are dropped.
 * Each add-right-item call first removes the buttons from the previous call, so the bar only ever
 * shows the latest set. The setters return this so a page can configure the head in one chained
 * expression.
 */
package com.ixtetec.framework.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.UiHeadBinding;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.ResourcesUtil;
import com.ixtetec.framework.view.listener.OnStandardClick;

import java.util.ArrayList;
import java.util.Arrays;

public class UIHead extends FrameLayout {
    private static int defaultTitleColor = 0xff4D4D4D;
    private static int defaultLineColor = 0xff959595;

    /**
     * Takes effect only for UIHead instances created afterwards, because each instance copies the
     * default into mTitleColor when its fields are initialised.
     */
    public static void setDefaultTitleColor(@ColorInt int defaultTitleColor) {
        UIHead.defaultTitleColor = defaultTitleColor;
    }

    /**
     * Like setDefaultTitleColor, this only affects heads built after the call.
     */
    public static void setDefaultLineColor(@ColorInt int defaultLineColor) {
        UIHead.defaultLineColor = defaultLineColor;
    }

    /**
     * Holds the inflated ui_head views. Every constructor sets it through initHeadView, so the
     * setters below can use it without a null check.
     */
    private UiHeadBinding mBinding = null;

    public UIHead(Context context) {
        super(context);
        initHeadView(context);
    }

    public UIHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeadView(context);
    }

    public UIHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeadView(context);
    }

    /**
     * Receives both back-arrow and right-item taps, and null means taps are ignored. A later
     * setOnClickButtonListener or back() call replaces it.
     */
    private OnClickButtonListener mClickListener;

    public interface OnClickButtonListener {
        void onBack();

        void onClickItem(View view);
    }

    /**
     * No-op adapter, so callers can override just onBack or just onClickItem.
     */
    public static class SimpleOnClickButtonListener implements OnClickButtonListener {
        @Override
        public void onBack() {
        }

        @Override
        public void onClickItem(View view) {
        }
    }

    /**
     * Shared by all three constructors. Java runs field initialisers such as mTitleColor and
     * mItems right after super() returns, so they are already set when this runs and the colours
     * read here are the defaults.
     */
    private void initHeadView(Context context) {
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied,
        // and addView then gives it FrameLayout's default match-parent params.
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.ui_head, null, false);
        this.addView(mBinding.getRoot());
        setTag(this.getClass());

        mBinding.headTitle.setTextColor(mTitleColor);

        // setImageTintList needs API 21, so on older devices the back arrow keeps its drawable
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBinding.headBack.setImageTintList(ColorStateList.valueOf(mTitleColor));
        }
        mBinding.headLine.setBackgroundColor(mLineColor);

        mBinding.headBack.setOnClickListener(new OnStandardClick() {
            @Override
            public void click(View v) {
                if (mClickListener != null) {
                    mClickListener.onBack();
                }
            }
        });
        // Measure the head height once after the first layout pass
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                DisplayUtil.initHeadH(UIHead.this);
                UIHead.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The right-side buttons now in headContent. Each add method empties this list and removes
     * those views before adding new ones.
     */
    private final ArrayList<View> mItems = new ArrayList<>();
    /**
     * Copied from the static default at construction. It is also the text colour
     * addRightItemWithTitle uses when no colour is passed.
     */
    private @ColorInt int mTitleColor = defaultTitleColor;
    private @ColorInt int mLineColor = defaultLineColor;


    /**
     * Resolves each string resource and the colour resource, then delegates. The button count is
     * the smaller of titleIdS.size() and the number of varargs ids.
     */
    public ArrayList<View> addRightItemWithTitleId(ArrayList<Integer> titleIdS, @ColorRes int titleColor, Integer... idS) {
        ArrayList<String> titleS = new ArrayList<>();
        for (int titleId : titleIdS) {
            titleS.add(getResources().getString(titleId));
        }
        return addRightItemWithTitle(titleS, new ArrayList<>(Arrays.asList(idS)), ResourcesUtil.getColor(titleColor));
    }

    /**
     * Button text uses the head's current mTitleColor.
     */
    public ArrayList<View> addRightItemWithTitleId(ArrayList<Integer> titleIdS, ArrayList<Integer> idS) {
        ArrayList<String> titleS = new ArrayList<>();
        for (int titleId : titleIdS) {
            titleS.add(getResources().getString(titleId));
        }
        return addRightItemWithTitle(titleS, idS);
    }

    public ArrayList<View> addRightItemWithTitle(ArrayList<String> titleS, ArrayList<Integer> idS) {
        return addRightItemWithTitle(titleS, idS, mTitleColor);
    }

    /**
     * Builds one TextView per title/id pair and ignores the extra entries in the longer list, so 3
     * titles and 2 ids give 2 buttons. Each id must be unique within headContent, because the next
     * button is positioned START_OF that id. The returned views keep the given order, and the
     * first one sits at the end edge of the bar.
     */
    public ArrayList<View> addRightItemWithTitle(ArrayList<String> titleS, ArrayList<Integer> idS, int titleColor) {
        // Clear the previous call's buttons first; otherwise a second call would lay new buttons
        // over the old ones at the same positions.
        while (!mItems.isEmpty()) {
            View item = mItems.remove(0);
            mBinding.headContent.removeView(item);
        }

        ArrayList<View> itemS = new ArrayList<>();

        // Items are chained right to left: the first aligns to the end, each next one sits before the previous
        int lastId = -1;
        for (int i = 0; i < Math.min(titleS.size(), idS.size()); i++) {
            String title = titleS.get(i);
            int id = idS.get(i);

            final TextView item = new TextView(getContext());
            item.setId(id);
            item.setText(title);
            item.setTextColor(titleColor);
            item.setTextSize(13f);
            item.setPadding(DisplayUtil.dp2px(10), 0, DisplayUtil.dp2px(10), 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This margin also spaces chained items. With A (id 1) then B (id 2), B is placed
            // START_OF 1 and its own 5dp right margin leaves that gap before A.
            layoutParams.rightMargin = DisplayUtil.dp2px(5);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (i == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                layoutParams.addRule(RelativeLayout.START_OF, lastId);
            }
            lastId = id;
            item.setLayoutParams(layoutParams);

            // Passes the TextView itself, so the listener can tell buttons apart by id.
            // OnStandardClick drops a tap that comes within 500 ms of the last one on this button.
            item.setOnClickListener(new OnStandardClick() {
                @Override
                public void click(View v) {
                    if (UIHead.this.mClickListener != null) {
                        UIHead.this.mClickListener.onClickItem(item);
                    }
                }
            });

            mBinding.headContent.addView(item);
            mItems.add(item);
            itemS.add(item);
        }
        return itemS;
    }

    /**
     * The list built here always holds exactly one element, so get(0) cannot fail. titleColor is a
     * colour resource resolved through ResourcesUtil.getColor.
     */
    public View addRightItemWithTitle(String title, int id, @ColorRes int titleColor) {
        ArrayList<String> titleS = new ArrayList<>();
        ArrayList<Integer> idS = new ArrayList<>();
        titleS.add(title);
        idS.add(id);

        return addRightItemWithTitle(titleS, idS, ResourcesUtil.getColor(titleColor)).get(0);
    }

    /**
     * Image counterpart of addRightItemWithTitle, building 35dp square ImageViews with 10dp
     * padding. They are chained the same way and replace any previous right items, text ones
     * included.
     */
    public ArrayList<View> addRightItemWithImageBitmap(ArrayList<Bitmap> bitmapS, ArrayList<Integer> idS) {
        while (!mItems.isEmpty()) {
            View item = mItems.remove(0);
            mBinding.headContent.removeView(item);
        }

        ArrayList<View> itemS = new ArrayList<View>();

        int lastId = -1;
        for (int i = 0; i < Math.min(bitmapS.size(), idS.size()); i++) {
            Bitmap bitmap = bitmapS.get(i);
            int id = idS.get(i);

            final ImageView item = new ImageView(getContext());
            item.setId(id);
            item.setImageBitmap(bitmap);
            item.setPadding(DisplayUtil.dp2px(10), DisplayUtil.dp2px(10), DisplayUtil.dp2px(10), DisplayUtil.dp2px(10));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(35), DisplayUtil.dp2px(35));
            layoutParams.rightMargin = DisplayUtil.dp2px(5);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (i == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                layoutParams.addRule(RelativeLayout.START_OF, lastId);
            }
            lastId = id;
            item.setLayoutParams(layoutParams);

            item.setOnClickListener(new OnStandardClick() {
                @Override
                public void click(View v) {
                    if (UIHead.this.mClickListener != null) {
                        UIHead.this.mClickListener.onClickItem(item);
                    }
                }
            });

            mBinding.headContent.addView(item);
            mItems.add(item);
            itemS.add(item);
        }
        return itemS;
    }

    /**
     * Wraps one image and id in lists. Pass 0 as tintColor to leave the image untinted.
     */
    public View addRightItemWithImageId(int imageId, int id, @ColorRes int tintColor) {
        ArrayList<Integer> imageIdS = new ArrayList<>();
        imageIdS.add(imageId);
        ArrayList<Integer> idS = new ArrayList<Integer>();
        idS.add(id);

        return addRightItemWithImageId(imageIdS, idS, tintColor).get(0);
    }

    /**
     * Passes 0 as tintColor, which the full overload treats as no tint.
     */
    public ArrayList<View> addRightItemWithImageId(ArrayList<Integer> imageIdS, ArrayList<Integer> idS) {
        return addRightItemWithImageId(imageIdS, idS, 0);
    }

    public ArrayList<View> addRightItemWithImageId(ArrayList<Integer> imageIdS, ArrayList<Integer> idS, @ColorRes int tintColor) {
        while (!mItems.isEmpty()) {
            View item = mItems.remove(0);
            mBinding.headContent.removeView(item);
        }

        ArrayList<View> itemS = new ArrayList<View>();

        int lastId = -1;
        for (int i = 0; i < Math.min(imageIdS.size(), idS.size()); i++) {
            int imageId = imageIdS.get(i);
            int id = idS.get(i);

            final ImageView item = new ImageView(getContext());
            item.setId(id);
            item.setImageResource(imageId);
            // 0 stands for no colour resource, so tinting is skipped. Otherwise tintColor is a
            // resource id resolved to a ColorStateList, and tinting needs API 21.
            if (tintColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                item.setImageTintList(getResources().getColorStateList(tintColor));
            }
            item.setPadding(DisplayUtil.dp2px(10), DisplayUtil.dp2px(10), DisplayUtil.dp2px(10), DisplayUtil.dp2px(10));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dp2px(35), DisplayUtil.dp2px(35));
            layoutParams.rightMargin = DisplayUtil.dp2px(5);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            if (i == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            } else {
                layoutParams.addRule(RelativeLayout.START_OF, lastId);
            }
            lastId = id;
            item.setLayoutParams(layoutParams);

            item.setOnClickListener(new OnStandardClick() {
                @Override
                public void click(View v) {
                    if (UIHead.this.mClickListener != null) {
                        UIHead.this.mClickListener.onClickItem(item);
                    }
                }
            });

            mBinding.headContent.addView(item);
            mItems.add(item);
            itemS.add(item);
        }
        return itemS;
    }

    /**
     * Only stores the colour, so the title and back arrow coloured in initHeadView keep their
     * colour. Later addRightItemWithTitle calls without an explicit colour use the new value.
     */
    public UIHead setTitleColor(@ColorInt int titleColor) {
        mTitleColor = titleColor;
        return this;
    }

    public UIHead setLineColor(@ColorInt int lineColor) {
        mLineColor = lineColor;
        mBinding.headLine.setBackgroundColor(lineColor);
        return this;
    }

    public UIHead setOnClickButtonListener(OnClickButtonListener listener) {
        mClickListener = listener;
        return this;
    }

    public UIHead setTitle(String title) {
        mBinding.headTitle.setText(title);
        return this;
    }

    /**
     * Sets the paint's fake-bold flag, which draws the current typeface thicker instead of
     * switching to a bold font.
     */
    public UIHead setTitleBold(boolean bold) {
        TextPaint paint = mBinding.headTitle.getPaint();
        paint.setFakeBoldText(bold);
        return this;
    }

    public UIHead setContentColor(@ColorInt int color) {
        mBinding.headTitle.setTextColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBinding.headBack.setImageTintList(ColorStateList.valueOf(color));
        }
        return this;
    }

    public UIHead setTitleGravity(int gravity) {
        mBinding.headTitle.setGravity(gravity);
        return this;
    }

    public UIHead setBackground(int colorId) {
        mBinding.getRoot().setBackgroundColor(colorId);
        return this;
    }

    /**
     * Installs a listener whose back tap calls fragment.goBack(). It replaces any listener set
     * before, so right-item taps after this go to the no-op onClickItem.
     */
    public UIHead back(final BaseFragment fragment) {
        this.setOnClickButtonListener(new SimpleOnClickButtonListener() {
            @Override
            public void onBack() {
                fragment.goBack();
            }
        });
        return this;
    }

    /**
     * INVISIBLE rather than GONE keeps the arrow's space in the layout.
     */
    public UIHead hideBackBtn(boolean hide) {
        mBinding.headBack.setVisibility(hide ? INVISIBLE : VISIBLE);
        return this;
    }

    public UIHead hideLine(boolean hide) {
        mBinding.headLine.setVisibility(hide ? INVISIBLE : VISIBLE);
        return this;
    }
}
