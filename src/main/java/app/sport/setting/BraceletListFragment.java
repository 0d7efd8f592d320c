/*
 * Shows a four-column grid of watch plate items for one device, driven by live data from
 * DeviceInfoViewModel. onViewBound adds 16 dp spacing, registers the observers, shows a loading
 * indicator and asks the view model to load 300 ms later. When device info arrives, a
 * connection-state view is added to the toolbar, and its callback dims or restores the grid. Each
 * resource list replaces the adapter contents, and event results refresh the rows unless their
 * status is 2. The device-info observer writes into toolbarBinding, so getHeaderView must already
 * have run by then.
 */
package app.sport.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.model.ProductInfo;
import app.device.model.ResourceInfo;
import app.ui.adapter2.StatusAdapter;
import app.ui.decoration.GridSpacingDecoration;
import app.ui.fragment.base.BaseRecyclerFragment;
import app.util.LoadingHelper;
import app.util.ScreenUtils;
import app.viewmodel.DeviceInfoViewModel;
import device.watchplate.WatchPlateItem;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentBaseRvBinding;
import com.ixtetec.device.databinding.UiWatchListToolbarBinding;
import com.ixtetec.device.view.ui.UIBraceletConnectState;

import java.util.ArrayList;

public class BraceletListFragment extends BaseRecyclerFragment<DeviceInfoViewModel, StatusAdapter> {
    /**
     * The product info goes into the arguments under the key "deviceInfoData", so whatever reads
     * it back has to use the same key.
     */
    public static BraceletListFragment newInstance(ProductInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceInfoData", info);

        BraceletListFragment fragment = new BraceletListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewBound(@Nullable Bundle savedInstanceState) {
        super.onViewBound(savedInstanceState);
        ((FragmentBaseRvBinding) binding).recyclerLayout.uiRecyclerView.addItemDecoration(new GridSpacingDecoration(ScreenUtils.dp2px(16f), ScreenUtils.dp2px(16f)));

        // Observers are registered before the load is posted, so the first values the load
        // produces reach them. The load runs on the recycler view's message queue after the
        // loading indicator is up.
        observeViewModel();
        LoadingHelper.show(activity);
        ((FragmentBaseRvBinding) binding).recyclerLayout.uiRecyclerView.postDelayed(() -> {
            viewModel.loadData();
        }, 300);
    }

    public UiWatchListToolbarBinding toolbarBinding;

    @Override
    public View getHeaderView() {
        toolbarBinding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.ui_watch_list_toolbar, null, false);
        toolbarBinding.head.setListener(this).setTitle(activity.getResources().getString(R.string.ixtetec_watch_list_title));
        return toolbarBinding.getRoot();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Four columns per row. Spacing comes from the 16 dp decoration added in onViewBound.
        return new GridLayoutManager(activity, 4);
    }

    public UIBraceletConnectState connectState;

    @Override
    public final void observeViewModel() {
        // Every emission builds a new state view, appends it to the toolbar layout and replaces
        // connectState. The state view is created with the device's typeId.
        viewModel.deviceInfo.observe(getViewLifecycleOwner(), deviceInfo -> {
            connectState = new UIBraceletConnectState(activity, this, deviceInfo.typeId);
            connectState.setCallBack(connectStateCallback);
            connectState.checkConnectState();
            toolbarBinding.rootLayout.addView(connectState);
        });

        // The code's value is ignored, and any change just rechecks the connection. Changes that
        // arrive before device info has created connectState are skipped.
        viewModel.resultCode.observe(getViewLifecycleOwner(), code -> {
            if (connectState != null) {
                connectState.checkConnectState();
            }
        });

        // Each emission rebuilds the whole item list from the resources and hands it to
        // itemController. Each item gets the view model so it can act on the device itself.
        viewModel.deviceList.observe(getViewLifecycleOwner(), list -> {
            ArrayList<WatchPlateItem> resources = new ArrayList<>();
            for (ResourceInfo resource : list) {
                resources.add(new WatchPlateItem(activity, this, viewModel, resource));
            }
            itemController.setAll(resources);
        });

        viewModel.eventArgs.observe(getViewLifecycleOwner(), eventArgs -> {
            // The array needs at least four entries: a String, then three Integers. A shorter
            // array or different types throws at these casts.
            final Object[] p = eventArgs;
            String code = (String) p[0];
            int evt = (Integer) p[1];
            int result = (Integer) p[2];
            int success = (Integer) p[3];

            // status 2 leaves the list unchanged
            if (success == 2) {
                return;
            }
            /**
             * 更新列表状态
             */
            itemController.notifyDataSetChanged();
        });
    }

    /**
     * When connected, the grid is fully opaque on a transparent background. When disconnected, it
     * gets a light grey background and 30% alpha.
     */
    public final UIBraceletConnectState.StateCallback connectStateCallback = new UIBraceletConnectState.StateCallback() {
        @Override
        public void onConnected() {
            adapter.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.ixtetec_transparent));
            adapter.getRecyclerView().setAlpha(1f);
        }

        @Override
        public void onDisconnected() {
            adapter.getRecyclerView().setBackgroundColor(getResources().getColor(R.color.ixtetec_bg_gray_light));
            adapter.getRecyclerView().setAlpha(0.3f);
        }
    };
}
