/*
 * Contract for list adapters with head and foot views: adding and removing them, counting heads,
 * feet and items, and replacing or appending data.
 */
package com.ixtetec.device.view.adapter;

import android.view.View;

import java.util.List;

public interface RecyclerHeadFootI<T> {
    void addFootViewI(View headView);
    void removeFootViewI(View headView);
    void addHeadViewI(View headView);
    void removeHeadViewI(View headView);
    int getHeadCountI();
    int getFootCountI();
    int getCountI();
    void setList(List<T> list);
    void addList(List<T> list);
}
