/*
 * Lets the user pick which of a device's enabled functions are shown, and in what order, and saves
 * that choice as a list of numeric function ids in the shared device settings. The view is built
 * from the DeviceData passed through newInstance. initData splits the function names into a shown
 * group and a hidden group for the grouped adapter. When the device has no function states yet,
 * initData asks the device for them, and the setting listener rebuilds the lists once data
 * changes. Saving maps shown names back to ids, and a successful setting result shows a toast and
 * leaves the screen.
 */
package device.customfunction;

import app.command.SettingRequests;
import app.device.model.DeviceData;
import app.device.model.DeviceSettings;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;
import app.typethree.TypeThreeRequests;
import app.typetwo.TypeTwoRequests;
import app.ui.fragment.base.BaseFragment;
import app.util.ToastUtils;
import device.adapter.CustomFunctionAdapter;
import device.adapter.GroupAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentCustomRingFunctionBinding;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.Map;

public class CustomRingFunctionFragment extends BaseFragment {
    public FragmentCustomRingFunctionBinding binding;
    public CustomFunctionAdapter adapter;
    public DeviceSettings settings;
    /**
     * Display names in the shown group, in saved order; null until initData finds function states.
     */
    public ArrayList<String> shownFunctions;
    public ArrayList<String> hiddenFunctions;
    public DeviceData deviceData = null;

    /**
     * Stores the device data as a serializable argument under the same key that onCreateView reads
     * back.
     */
    public static CustomRingFunctionFragment newInstance(DeviceData deviceData) {
        CustomRingFunctionFragment fragment = new CustomRingFunctionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceData", deviceData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_custom_ring_function, group, false);
        rootView = binding.getRoot();
        if (getArguments() != null) {
            deviceData = (DeviceData) getArguments().getSerializable("DeviceData");
        }
        String title = String.format(getResources().getString(R.string.ixtetec_bracelet_setting_custom_function), deviceData.name);
        binding.uiHead.setTitle(title);
        binding.uiHead.addRightButton(getResources().getString(R.string.ixtetec_save), R.id.right_btn, R.color.blue);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The settings object from the shared DeviceController is edited in place by the save
        // button.
        settings = ServiceLocator.getInstance(DeviceController.class).getSettings();
        adapter = new CustomFunctionAdapter(binding.recyclerView);
        adapter.addHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_custom_ring_tip, binding.recyclerView, false));
        // initData needs both the settings and the adapter, so it runs only after both are set up.
        initData();
        binding.recyclerView.setAdapter(adapter);
        initListener();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in initListener, so its callbacks stop once the view is
        // gone.
        ServiceLocator.getInstance(DeviceController.class).removeSettingListener(settingListener);
    }

    @Override
    public final void initData() {
        // Nothing is built without function names; with names but no states, the device is queried
        // instead.
        if (deviceData != null && deviceData.functionNames != null && !deviceData.functionNames.isEmpty()) {
            if (deviceData.functionStates != null && !deviceData.functionStates.isEmpty()) {
                ArrayList<Integer> enabledIds = new ArrayList<>();
                shownFunctions = new ArrayList<>();
                hiddenFunctions = new ArrayList<>();
                // Keeps ids that have a name and a true state, in the map's key iteration order.
                // Example: states {3:true, 5:true, 7:false} with names for all three give
                // enabledIds [3, 5] and hidden names for 3 and 5.
                for (String id : deviceData.functionStates.keySet()) {
                    if (!deviceData.functionNames.containsKey(id) || !deviceData.functionStates.get(id)) {
                        continue;
                    }
                    enabledIds.add(Integer.parseInt(id));
                    hiddenFunctions.add(deviceData.functionNames.get(id));
                }
                // Functions already chosen in the settings are shown, in the saved order
                for (int i = 0; i < settings.customFunctions.size(); i++) {
                    // Saved ids that are no longer enabled are skipped; continuing the example,
                    // saved [5, 9] puts only the name of 5 in the shown list.
                    Integer id = settings.customFunctions.get(i);
                    if (enabledIds.indexOf(id) != -1) {
                        shownFunctions.add(deviceData.functionNames.get(id.toString()));
                    }
                }
                // Removes every shown name from hidden, leaving hidden as [name of 3]; equal names
                // under different ids are removed together.
                hiddenFunctions.removeAll(shownFunctions);
                ArrayList<String> titles = new ArrayList<>();
                titles.add("\u663e\u793a\u529f\u80fd");
                titles.add("\u9690\u85cf\u529f\u80fd");
                // Title order matches group indexes: the first title heads group 0 (shown), the
                // second heads group 1 (hidden).
                adapter.setGroupTitles(titles);
                adapter.setGroupItems(0, shownFunctions);
                adapter.setGroupItems(1, hiddenFunctions);
                // Returns so that the device is not queried when states already exist.
                return;
            }
            // No function states yet: ask the device for them
            int deviceType = deviceData.deviceType;
            // Device types other than 1, 2 and 3 send no request, so both lists stay null.
            if (deviceType == 1) {
                SettingRequests.getInstance().requestFunctionSettings(null);
            } else if (deviceType == 2) {
                TypeTwoRequests.getInstance().requestFunctionSettings(null);
            } else if (deviceType == 3) {
                TypeThreeRequests.getInstance().requestFunctionSettings(null);
            }
        }
    }

    @Override
    public final void initListener() {
        binding.uiHead.setOnHeadClickListener(headClickListener);
        adapter.setOnListChildClickListener(childClickListener);
        ServiceLocator.getInstance(DeviceController.class).addSettingListener(settingListener, CustomRingFunctionFragment.class.getName());
    }

    public final UIHead.OnHeadClickListener headClickListener = new UIHead.OnHeadClickListener() {
        @Override
        public void onBackClick() {
            goBack(false);
        }

        @Override
        public void onMenuClick(View view) {
            if (view.getId() == R.id.right_btn) {
                // Lists are null when initData never built them, so there is nothing to save and
                // the screen just closes.
                if (shownFunctions == null || hiddenFunctions == null) {
                    goBack(false);
                    return;
                }
                ArrayList<Integer> ids = new ArrayList<>();
                for (int i = 0; i < shownFunctions.size(); i++) {
                    String function = shownFunctions.get(i);
                    // Maps each name back to its id by scanning all entries; every id whose name
                    // matches is added, so duplicate names yield several ids.
                    for (Map.Entry<String, String> entry : deviceData.functionNames.entrySet()) {
                        if (entry.getValue().equals(function)) {
                            ids.add(Integer.parseInt(entry.getKey()));
                        }
                    }
                }
                settings.customFunctions = ids;
                // The screen stays open here; only a setting result with code 0 closes it.
                settings.save(activity);
            }
        }
    };

    public final DeviceController.SettingListener settingListener = new DeviceController.SettingListener() {
        @Override
        public void onSettingResult(int code, String message) {
            // Non-zero codes are ignored, which leaves the user on the screen.
            if (code == 0) {
                ToastUtils.show(activity, getResources().getString(R.string.ixtetec_save_success));
                goBack(false);
            }
        }

        @Override
        public void onDataChanged() {
            // Rebuilds only while both lists are empty, which is the case after initData had to
            // query the device, so later changes do not discard the user's unsaved moves.
            if ((shownFunctions == null || shownFunctions.isEmpty())
                    && (hiddenFunctions == null || hiddenFunctions.isEmpty())) {
                initData();
            }
        }
    };

    public final GroupAdapter.OnListChildClickListener<String> childClickListener = new GroupAdapter.OnListChildClickListener<String>() {
        @Override
        public void onChildClick(int group, View view, int section, int position, String item) {
            // Only clicks in group 0 move anything; the item goes to the flat position of index
            // shownFunctions.size() in group 0, just past the last shown row.
            if (group == 0) {
                adapter.moveItem(adapter.getItemPosition(section, position),
                        adapter.getItemPosition(0, shownFunctions.size()));
            }
        }
    };
}
