/*
 * Shows the device's watch-face entries as a four-column grid and reflects the bracelet's
 * connection state in the toolbar and list. The view model drives everything through LiveData:
 * device info builds the connection widget, login events re-run its connection setup, the
 * flash-data list rebuilds the grid cells, and install events redraw them. The connection widget
 * reports back through a callback that dims the list while the bracelet is not connected and
 * restores it once bound. Observers are registered before the first refresh is posted, so the
 * first results are not missed.
 */
package com.ixtetec.device.view.fragment;

import android.arch.lifecycle.Observer;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.UiWatchListToolbarBinding;
import com.ixtetec.device.logic.data.DeviceFlashData;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.view.cell.UIWatchListCell;
import com.ixtetec.device.view.ui.UIBraceletConnectState;
import com.ixtetec.device.view.widget.SpacingItemDecoration;
import com.ixtetec.device.viewModel.WatchPlateViewModel;
import com.ixtetec.framework.base.basefragment.BaseRVFragment;
import com.ixtetec.framework.utils.DisplayUtil;
import com.ixtetec.framework.utils.LoadingUtil;
import com.ixtetec.framework.view.recyclerview.RVLoadMoreCommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentWatchPlateList extends BaseRVFragment<WatchPlateViewModel, RVLoadMoreCommonAdapter> {

    /**
     * Holds the toolbar built in getToolbar; the device-info observer adds the connection widget
     * into its llContent, so it must exist before that observer fires.
     */
    private UiWatchListToolbarBinding mToolbarBinding;
    /**
     * Null until device info arrives; the login observer skips its work while this is null.
     */
    private UIBraceletConnectState mUIBraceletConnectState;

    /**
     * Packs the device into the arguments under the key "deviceInfoData" so the fragment can be
     * rebuilt with it after being recreated.
     */
    public static FragmentWatchPlateList newInstance(DeviceInfoData deviceInfoData) {
        Bundle args = new Bundle();
        args.putSerializable("deviceInfoData", deviceInfoData);
        FragmentWatchPlateList fragment = new FragmentWatchPlateList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewInit(@Nullable Bundle savedInstanceState) {
        super.onViewInit(savedInstanceState);
        mBinding.refreshView.rv.addItemDecoration(new SpacingItemDecoration(DisplayUtil.dp2px(16), DisplayUtil.dp2px(16)));
        // Observers are attached before the refresh below is posted, so the view model's first
        // emissions reach them.
        initObserver();
        LoadingUtil.show(mContext);
        mBinding.refreshView.rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewModel.refresh();
            }
        }, 300);
    }

    @Override
    protected View getToolbar() {
        // Inflated with no parent, since the base class places the returned root view itself.
        mToolbarBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.ui_watch_list_toolbar, null, false);
        mToolbarBinding.head.back(this).setTitle(mContext.getResources().getString(R.string.ixtetec_watch_list_title));
        return mToolbarBinding.getRoot();
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManger() {
        // Four cells per row.
        return new GridLayoutManager(mContext, 4);
    }

    private void initObserver() {
        mViewModel.deviceDataLiveData.observe(this, new Observer<DeviceInfoData>() {
            @Override
            public void onChanged(@Nullable DeviceInfoData deviceInfoData) {
                if (deviceInfoData == null) {
                    return;
                }
                // Every non-null emission builds a new widget for the device's typeId and adds it
                // to the toolbar, replacing the field's reference.
                mUIBraceletConnectState = new UIBraceletConnectState(mContext, FragmentWatchPlateList.this, deviceInfoData.typeId);
                mUIBraceletConnectState.setCallBack(mOnBraceletCallback);
                mUIBraceletConnectState.initBraceletConnect();
                mToolbarBinding.llContent.addView(mUIBraceletConnectState);
            }
        });

        mViewModel.onBtLoginLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // Login events that arrive before any device info are ignored.
                if (mUIBraceletConnectState != null) {
                    mUIBraceletConnectState.initBraceletConnect();
                }
            }
        });

        mViewModel.deviceFlashDatasLiveData.observe(this, new Observer<List<DeviceFlashData>>() {
            @Override
            public void onChanged(@Nullable List<DeviceFlashData> deviceFlashDataList) {
                // Rebuilds the whole cell list on each emission; each cell gets the fragment and
                // view model so it can act on its own entry.
                ArrayList cells = new ArrayList<>();
                for (DeviceFlashData deviceFlashData : deviceFlashDataList) {
                    cells.add(new UIWatchListCell(mContext, FragmentWatchPlateList.this, mViewModel, deviceFlashData));
                }
                mAdapter.setCells(cells);
            }
        });

        mViewModel.onInstalledLiveData.observe(this, new Observer<Object[]>() {
            @Override
            public void onChanged(@Nullable Object[] objects) {
                if (objects == null)
                    return;
                // The payload is read by position as theme, id, status and onStatus; only onStatus
                // decides anything here.
                String theme = (String) objects[0];
                int id = (int) objects[1];
                int status = (int) objects[2];
                int onStatus = (int) objects[3];
                // Any onStatus other than 2 redraws all cells, for example 1 triggers a redraw
                // while 2 leaves the grid as it is.
                if (onStatus != 2) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private final UIBraceletConnectState.CallBack mOnBraceletCallback = new UIBraceletConnectState.CallBack() {
        @Override
        public void braceletBindSuccess() {
            // Bound: transparent background and full opacity restore the list's normal look.
            mRV.getRv().setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            mRV.getRv().setAlpha(1f);
        }

        @Override
        public void braceletBindDis() {
            // Disconnected: a light gray background and 30% opacity mark the list as unavailable.
            mRV.getRv().setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            mRV.getRv().setAlpha(0.3f);
            //断开连接的逻辑
        }
    };
}
