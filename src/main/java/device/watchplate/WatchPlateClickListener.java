/*
 * Starts installing a watch face: a click sends the item's device name, resource version and id,
 * with a callback that reaches the same item through this listener's item field.
 */
package device.watchplate;

import app.command.FirmwareRequests;

import android.view.View;

public class WatchPlateClickListener implements View.OnClickListener {

    final WatchPlateItem item;

    public WatchPlateClickListener(WatchPlateItem watchPlateItem) {
        item = watchPlateItem;
    }

    @Override
    public void onClick(View view) {
        FirmwareRequests.getInstance().sendResourceVersion(item.getResourceInfo().deviceName, item.getResourceInfo().resVersion, item.getResourceInfo().resId, new InstallCallback(this));
    }
}
