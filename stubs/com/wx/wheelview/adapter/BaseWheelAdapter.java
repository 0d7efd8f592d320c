/*
 * Stand-in for the wheelview library's BaseWheelAdapter: the wheel's items, each shown by the
 * row view that bindView makes or rebinds.
 */
package com.wx.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWheelAdapter<T> {

    protected List<T> mList = new ArrayList<>();

    public void setData(List<T> list) {
        mList = list;
    }

    public int getCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public abstract View bindView(int position, View convertView, ViewGroup parent);
}
