/*
 * Lets the user choose which functions the ring shows and in what order. Enabled modules are split
 * into a show group, ordered as in the device settings' handrangMods, and a hide group.
 * onCreateView reads DeviceInfoData from the arguments, builds the header and adapter, and fills
 * the groups in initListData. If the device's module flags are missing, they are requested over
 * Bluetooth, and OnUpdateDeviceInfo fills the list once they arrive. Save maps the names in the
 * show group back to numeric keys and sends them through DeviceSettingData, and the LogicMine
 * listener closes the screen when the result is 0. The listener is added in initListener and
 * removed in onDestroyView.
 */
package com.ixtetec.device.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetec.bluetooth.fitnessring.BTFRSetting;
import com.ixtetec.bluetooth.handring.BTSetting;
import com.ixtetec.bluetooth.runspirit.BTRSSetting;
import com.ixtetec.device.R;
import com.ixtetec.device.databinding.FragmentCustomRingFunctionBinding;
import com.ixtetec.device.logic.LogicMgr;
import com.ixtetec.device.logic.LogicMine;
import com.ixtetec.device.logic.data.DeviceInfoData;
import com.ixtetec.device.logic.data.DeviceSettingData;
import com.ixtetec.device.view.adapter.BaseRecycleAdapter;
import com.ixtetec.device.view.adapter.CustomRingFunctionAdapter;
import com.ixtetec.framework.base.basefragment.BaseFragment;
import com.ixtetec.framework.utils.TipsUtil;
import com.ixtetec.framework.view.UIHead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomRingFunctionFragment extends BaseFragment
{
    private FragmentCustomRingFunctionBinding mBinding;
    private CustomRingFunctionAdapter mAdapter;
    /**
     * Both lists hold display names, not ids. They stay null until initListData gets past its
     * early returns, and the save handler and OnUpdateDeviceInfo treat null as no data loaded.
     */
    private ArrayList<String> mShowList;
    private ArrayList<String> mHideList;
    private DeviceSettingData mDeviceSettingData;
    private DeviceInfoData mDeviceData = null;
    /**
     * The device info is stored under "DeviceData", the key onCreateView reads back.
     */
    public static CustomRingFunctionFragment getInstance(DeviceInfoData infoData)
    {
        CustomRingFunctionFragment fragment = new CustomRingFunctionFragment();
        Bundle  bundle = new Bundle();
        bundle.putSerializable("DeviceData",infoData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_custom_ring_function, container, false);
        mView = mBinding.getRoot();
        if(getArguments() != null)
            mDeviceData = (DeviceInfoData) getArguments().getSerializable("DeviceData");
        // This relies on the fragment being created with DeviceData arguments, as getInstance
        // does, because desc is read here without a check.
        mBinding.layoutTitle.setTitle(String.format(getResources().getString(R.string.ixtetec_bracelet_setting_custom_function),mDeviceData.desc));
        mBinding.layoutTitle.addRightItemWithTitle(getResources().getString(R.string.ixtetec_save),R.id.right_btn,R.color.blue);
        mBinding.rv.setLayoutManager(new LinearLayoutManager(mContext));
        mDeviceSettingData = new DeviceSettingData(LogicMgr.Get(LogicMine.class).GetCurDeviceSettingData());
        mAdapter = new CustomRingFunctionAdapter(mBinding.rv);
        mAdapter.addFootView(LayoutInflater.from(mContext).inflate(R.layout.item_custom_ring_tip,mBinding.rv,false));
        initListData();
        mBinding.rv.setAdapter(mAdapter);
        initListener();
        return mBinding.getRoot();
    }

    private void initListData()
    {
        //设置初始值

        if(mDeviceData == null || mDeviceData.models == null || mDeviceData.models.isEmpty()) return;
        // If module flags are missing, the module list is requested from the device's settings
        // channel for typeId 1, 2 or 3, and the method returns with both lists still null. Any
        // other typeId requests nothing.
        if(mDeviceData.deviceModels == null || mDeviceData.deviceModels.isEmpty())
        {
            if(mDeviceData.typeId == 1)
                BTSetting.GetInstance().SendGetMod(null);
            else if(mDeviceData.typeId == 2)
                BTRSSetting.GetInstance().SendGetMod(null);
            else if(mDeviceData.typeId == 3)
                BTFRSetting.GetInstance().SendGetMod(null);
            return;
        }
        // iNums collects the keys that are both known in models and flagged true in deviceModels.
        // Every such name goes into the hide list first, in keySet iteration order.
        ArrayList<Integer> iNums = new ArrayList<>();
        Set<String> set  = mDeviceData.deviceModels.keySet();

        mShowList = new ArrayList<>();
        mHideList = new ArrayList<>();
        for (String s : set)
        {
            if(mDeviceData.models.containsKey(s))
            {
                boolean isShow = (boolean) mDeviceData.deviceModels.get(s);
                if(isShow)
                {
                    // Keys must be numeric strings; any other key makes parseInt throw.
                    iNums.add(Integer.parseInt(s));
                    mHideList.add((String) mDeviceData.models.get(s));
                }
            }
        }

        // Example: enabled keys {1,3,4} and handrangMods [4,9,1] give a show list of [name4,
        // name1]; 9 is skipped because it is not enabled. The hide list then becomes [name3] after
        // removeAll.
        for (int i = 0 ; i < mDeviceSettingData.handrangMods.size();i++)
        {
            Integer value = mDeviceSettingData.handrangMods.get(i);
            if(iNums.indexOf(value) != -1)
            {
                mShowList.add((String) mDeviceData.models.get(value.toString()));
            }
        }
        // removeAll compares names, so two modules that share a display name are removed together.
        mHideList.removeAll(mShowList);
        List<String> groupList = new ArrayList<>();
        groupList.add("显示功能");
        groupList.add("隐藏功能");
        mAdapter.setData(groupList);
        // Group 0 is the show group and group 1 the hide group; the click listener switches on
        // these indexes.
        mAdapter.expand(0,mShowList);
        mAdapter.expand(1,mHideList);
    }

    private void initListener()
    {
        mBinding.layoutTitle.setOnClickButtonListener(mClickTitle);
        mAdapter.setOnListChildClickListener(mClickItemRight);
        LogicMgr.Get(LogicMine.class).AddListener(mHttpListener,getClass().getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogicMgr.Get(LogicMine.class).RemoveListener(mHttpListener);
    }

    private final UIHead.OnClickButtonListener mClickTitle = new UIHead.OnClickButtonListener()
    {
        @Override
        public void onBack()
        {
            goBack(false);
        }

        @Override
        public void onClickItem(View view)
        {
            if (view.getId() == R.id.right_btn)
            {
                // If nothing was loaded, the screen closes without sending.
                if(mShowList == null || mHideList == null)
                {
                    goBack(false);
                    return;
                }
                //选择的内容
                ArrayList<Integer> iNums = new ArrayList<>();
                // Each name is looked up again by scanning every model entry, so a name shared by
                // several keys adds every matching key. The order of iNums follows the show list.
                for (int i = 0; i < mShowList.size(); i++)
                {
                    String sName = mShowList.get(i);
                    for (Map.Entry<String, Object> entry : mDeviceData.models.entrySet())
                    {
                        if(entry.getValue().equals(sName))
                            iNums.add(Integer.parseInt(entry.getKey()));
                    }
                }
                // This replaces the list in the page's copy of the setting data before sending; the
                // stored one changes with the server's answer, which arrives through
                // UpdateHandRingSetting.
                mDeviceSettingData.handrangMods = iNums;
                mDeviceSettingData.sendHandRingMods(mContext);
            }
        }
    };
    private final BaseRecycleAdapter.OnListChildClickListener<String> mClickItemRight = new BaseRecycleAdapter.OnListChildClickListener<String>()
    {
        @Override
        public void onListChildClick(int groupIndex, View view, int childIndex, int id, String data)
        {
            // Only taps in the show group move an entry, to the flat position at index
            // mShowList.size() of group 0. Taps in the hide group do nothing here.
            switch (groupIndex)
            {
                case 0:
                    int iofromIndex = mAdapter.getTotalPosition(childIndex,id);
                    int ioToIndex = mAdapter.getTotalPosition(0,mShowList.size());
                    mAdapter.moveChild(iofromIndex, ioToIndex);
                    break;
                case 1:
                    break;
            }

        }
    };

    private final LogicMine.Listener mHttpListener = new LogicMine.Listener()
    {
        @Override
        public void UpdateHandRingSetting(int _Res, String msg)
        {
            // The success tip is shown and the screen closes only when _Res is 0.
            if(_Res == 0)
            {
                TipsUtil.show(mContext, getResources().getString(R.string.ixtetec_save_success));
                goBack(false);
            }
        }

        @Override
        public void OnUpdateDeviceInfo()
        {
            // The list is rebuilt only while both lists are empty or null, so a later device
            // update cannot overwrite an arrangement the user has not saved.
            if((mShowList == null || mShowList.isEmpty()) && (mHideList == null || mHideList.isEmpty()))
            {
                initListData();
            }

        }
    };
}
