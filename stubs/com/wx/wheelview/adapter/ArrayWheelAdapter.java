/*
 * Stand-in for the wheelview library's ArrayWheelAdapter: shows each item's text in a WheelItem.
 */
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wx.wheelview.widget.WheelItem;

public class ArrayWheelAdapter<T> extends BaseWheelAdapter<T> {

    private final Context mContext;

    public ArrayWheelAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        WheelItem item = convertView == null ? new WheelItem(mContext) : (WheelItem) convertView;
        item.setText(String.valueOf(getItem(position)));
        return item;
    }
}
