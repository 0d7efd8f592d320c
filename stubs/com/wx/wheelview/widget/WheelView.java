/*
 * Stand-in for the wheelview library's WheelView (served by no registry here): a plain vertical
 * list whose selected item is the row in the middle of the wheel. When a scroll comes to rest the
 * row nearest the middle is snapped there and selected; setSelection selects a row directly. Each
 * selection is reported to the item-selected listener. WheelItem rows take the style's text look,
 * the selected row its selected look; the Holo skin draws the style's border lines around the
 * middle row, and the extra text is drawn right of the middle by its margin. The list does not
 * loop.
 */
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.util.WheelUtils;

import java.util.List;

public class WheelView<T> extends ListView implements AbsListView.OnScrollListener {

    public enum Skin {
        Holo
    }

    /** Colours, text sizes (sp) and border width (px) of a wheel. */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 16;
        public int selectedTextSize = 16;
        public int holoBorderColor = Color.GRAY;
        public int holoBorderWidth = 1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseWheelAdapter<T> mAdapter;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private Skin mSkin;
    private int mWheelSize = 3;
    private int mItemH = WheelUtils.dip2px(getContext(), 40);
    private int mCurrentPosition;
    private OnWheelItemSelectedListener<T> mListener;
    private String mExtraText;
    private int mExtraTextColor, mExtraTextSize, mExtraMargin;

    /**
     * The adapter's rows at the wheel's row height and in the style's look, after half a wheel of
     * blank rows and before as many, so that the first and last items can reach the middle row:
     * with row r at the top, item r is in the middle.
     */
    private final BaseAdapter mRows = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount() + mWheelSize / 2 * 2;
        }

        @Override
        public Object getItem(int row) {
            return null;
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int row) {
            int position = row - mWheelSize / 2;
            return position >= 0 && position < mAdapter.getCount() ? 0 : 1;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int position = row - mWheelSize / 2;
            View view = getItemViewType(row) == 1 ? (convertView != null ? convertView : new View(getContext()))
                    : mAdapter.bindView(position, convertView, parent);
            view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemH));
            if (view instanceof WheelItem) {
                boolean selected = position == mCurrentPosition;
                ((WheelItem) view).setTextLook(selected ? mStyle.selectedTextColor : mStyle.textColor,
                        selected ? mStyle.selectedTextSize : mStyle.textSize);
            }
            return view;
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOnScrollListener(this);
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mAdapter = adapter;
        setAdapter(mRows);
    }

    public void setWheelData(List<T> list) {
        mAdapter.setData(list);
        mCurrentPosition = Math.max(0, Math.min(mCurrentPosition, list.size() - 1));
        mRows.notifyDataSetChanged();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        mRows.notifyDataSetChanged();
    }

    /** Rows shown when the layout leaves the height open. */
    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        mRows.notifyDataSetChanged();
        super.setSelection(mCurrentPosition);
    }

    /** Row height in dp. */
    public void setItemH(int itemH) {
        mItemH = WheelUtils.dip2px(getContext(), itemH);
        mRows.notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
    }

    public void setExtraText(String text, int textColor, int textSize, int margin) {
        mExtraText = text;
        mExtraTextColor = textColor;
        mExtraTextSize = textSize;
        mExtraMargin = margin;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        mListener = listener;
    }

    /** Selects the row at position: it moves to the middle and the listener is told. */
    @Override
    public void setSelection(int position) {
        mCurrentPosition = position;
        super.setSelection(position);
        mRows.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onItemSelected(position, getSelectionItem());
        }
    }

    public T getSelectionItem() {
        return mAdapter == null || mCurrentPosition >= mAdapter.getCount() ? null : mAdapter.getItem(mCurrentPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || getChildCount() == 0) {
            return;
        }
        int nearest = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (Math.abs(getChildAt(i).getTop()) < Math.abs(getChildAt(nearest).getTop())) {
                nearest = i;
            }
        }
        int position = getFirstVisiblePosition() + nearest;
        if (position != mCurrentPosition) {
            setSelection(position);
        } else {
            super.setSelection(position);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mWheelSize * mItemH, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = mWheelSize / 2 * mItemH;
        if (mSkin == Skin.Holo && mStyle.holoBorderWidth > 0) {
            mPaint.setColor(mStyle.holoBorderColor);
            canvas.drawRect(0, top, getWidth(), top + mStyle.holoBorderWidth, mPaint);
            canvas.drawRect(0, top + mItemH - mStyle.holoBorderWidth, getWidth(), top + mItemH, mPaint);
        }
        if (mExtraText != null) {
            mPaint.setColor(mExtraTextColor);
            mPaint.setTextSize(mExtraTextSize);
            canvas.drawText(mExtraText, getWidth() / 2f + mExtraMargin, top + mItemH / 2f + mExtraTextSize / 3f, mPaint);
        }
    }
}
