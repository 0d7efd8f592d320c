/*
 * Receives the firmware image for an upgrade queued from a scan. A read failure or size mismatch
 * ends the session with status 6, error -4. Otherwise listeners get status 4 and the scan result
 * and bytes go to BluetoothUpdater, whose progress reaches UpgradeInstallCallback. The UpdateInfo
 * is kept so a successful install can be reported by id.
 */
package app.device.sync;

import app.bluetooth.BluetoothUpdater;
import app.bluetooth.ScanResult;
import app.device.model.UpdateInfo;
import app.imageloader.ImageLoader;
import app.util.FileUtil;

import java.util.HashMap;

public class UpgradeDownloadCallback implements ImageLoader.DownloadListener {
    public final UpdateInfo updateInfo;
    public final ScanResult scanResult;
    public final DeviceController controller;

    public UpgradeDownloadCallback(DeviceController controller, UpdateInfo updateInfo, ScanResult scanResult) {
        this.controller = controller;
        this.updateInfo = updateInfo;
        this.scanResult = scanResult;
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onComplete(String path) {
        byte[] bytes = FileUtil.readBytes(path);
        if (bytes == null || bytes.length != this.updateInfo.size) {
            this.controller.resetSession(6, -4, 0);
            return;
        }
        for (DeviceController.DeviceListener l : new HashMap<>(this.controller.listeners).values()) {
            l.onStatusChanged(4, 0, 0, this.controller.activeDevice);
        }

        BluetoothUpdater.getInstance().updateDevice(this.scanResult, bytes, new UpgradeInstallCallback(this));
    }
}
