/*
 * Handles a pick from the outdoor goal list dialog and reaches the owning SportSettingFragment
 * through OutdoorGoalListener. Each pick first sets sportFlag to 5 on the fragment's settings.
 * Positions 0 to 2 then open the distance, time or calorie goal page. Any other position stores
 * outdoor target type 4 and saves through the fragment's saveSetting.
 */
package app.sport.setting;

import com.ixtetec.device.dialog.IxtetecAppDialog;

import app.device.model.SportSettings;

public class OutdoorGoalDialogListener implements IxtetecAppDialog.ItemSelectListener {
    public final OutdoorGoalListener listener;

    public OutdoorGoalDialogListener(OutdoorGoalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(int position) {
        SportSettings data = SportSettingFragment.getSettingData(listener.fragment);
        // This is set before branching, so the value is already in settingData when a goal page
        // starts or the save runs.
        data.sportFlag = 5;
        switch (position) {
            case 0:
                SportDistanceSettingFragment distanceFragment = new SportDistanceSettingFragment();
                listener.fragment.startFragment(distanceFragment);
                break;
            case 1:
                SportTimeSettingFragment timeFragment = new SportTimeSettingFragment();
                listener.fragment.startFragment(timeFragment);
                break;
            case 2:
                SportBurningSettingFragment burningFragment = new SportBurningSettingFragment();
                listener.fragment.startFragment(burningFragment);
                break;
            default:
                SportSettings noGoalData = SportSettingFragment.getSettingData(listener.fragment);
                noGoalData.outdoorTargetType = 4;
                SportSettingFragment.syncSettingsFrom(listener.fragment);
                break;
        }
    }
}
