/*
 * Stand-in for the wheelview library's WheelItem: a wheel row holding one centred text view,
 * tagged 101.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WheelItem extends FrameLayout {

    private TextView mText;

    public WheelItem(Context context) {
        super(context);
        init();
    }

    public WheelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mText = new TextView(getContext());
        mText.setTag(101);
        mText.setGravity(Gravity.CENTER);
        mText.setSingleLine();
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    /** Text look, set by the wheel for the selected row and the others (size in sp). */
    void setTextLook(int color, int sizeSp) {
        mText.setTextColor(color);
        mText.setTextSize(sizeSp);
    }
}
