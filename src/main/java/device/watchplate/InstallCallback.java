/*
 * Reacts to the result of a resource-version request for one watch face. Value 0 asks the
 * controller for login state with the item's resource info, then shows installing on the item's
 * install button and disables it; other values change nothing.
 */
package device.watchplate;

import app.bluetooth.BluetoothBase;
import app.device.sync.DeviceController;
import app.device.sync.ServiceLocator;

import com.ixtetec.device.R;

public class InstallCallback implements BluetoothBase.OnValueListener {

    private final WatchPlateClickListener listener;

    public InstallCallback(WatchPlateClickListener watchPlateClickListener) {
        this.listener = watchPlateClickListener;
    }

    @Override
    public void onValue(int value) {

        switch (value) {
            case 0:
                ServiceLocator.getInstance(DeviceController.class).getLoginState(listener.item.getResourceInfo());
                listener.item.getItemBinding().installButton.setText(R.string.ixtetec_watch_installing);
                listener.item.getItemBinding().installButton.setEnabled(false);
                break;
        }

    }
}
