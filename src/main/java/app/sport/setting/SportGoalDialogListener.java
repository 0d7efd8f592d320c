/*
 * Handles a pick from the sport goal list dialog opened by SportGoalListener. It sets sportFlag to
 * 6 on the settings read from DeviceController. Positions 0 to 2 open the distance, time or
 * calorie goal page. Any other position stores free target type 4 and calls the fragment's
 * saveSetting.
 */
package app.sport.setting;

import com.ixtetec.device.dialog.IxtetecAppDialog;

import app.device.model.SportSettings;
import app.device.model.UserProfile;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;

public class SportGoalDialogListener implements IxtetecAppDialog.ItemSelectListener {
    public final SportGoalListener listener;

    public SportGoalDialogListener(SportGoalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(int position) {
        DeviceController controller = ServiceLocator.getInstance(DeviceController.class);
        // Unlike the outdoor handler, this one takes the settings from the controller's selected
        // profile rather than from the fragment's settingData field.
        UserProfile userProfile = controller.getSelectedSettingsOrNew();
        SportSettings data = userProfile.sportSettingData;
        data.sportFlag = 6;

        switch (position) {
            case 0:
                listener.fragment.startFragment(new SportDistanceSettingFragment());
                break;
            case 1:
                listener.fragment.startFragment(new SportTimeSettingFragment());
                break;
            case 2:
                listener.fragment.startFragment(new SportBurningSettingFragment());
                break;
            default:
                data.freeTargetType = 4;
                SportSettingFragment.syncSettingsFrom(listener.fragment);
                break;
        }
    }
}
