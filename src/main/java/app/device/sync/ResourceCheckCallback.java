/*
 * Answers the device's request for resource data. A request for a resId other than the one in
 * progress is ignored. Otherwise sendIndex is synced and sending restarts from offset 0, using
 * cached bytes or downloading from url through ResourceDownloadCallback. A missing URL aborts the
 * transfer with RESOURCE_REQUEST.
 */
package app.device.sync;

import app.bluetooth.CallbackRouter;
import app.imageloader.ImageLoader;
import app.params.Codes;
import app.util.DataUtil;

import java.util.Map;

public class ResourceCheckCallback extends CallbackRouter.Listener {
    public final DeviceController controller;

    public ResourceCheckCallback(DeviceController controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Map<String, Object> params) {
        int content = (int) params.get("id");
        int resId = (int) params.get("resId");

        if (controller.downloading == null || controller.downloading.resId != resId)
            return;

        controller.sendIndex = content + 1;
        if (!DataUtil.isValidString(controller.downloading.url)) {
            controller.finishDownload(Codes.Firmware.RESOURCE_REQUEST);
            return;
        }
        if (controller.downloading.content == null) {
            ImageLoader.downloadFile(controller.downloading.url, new ResourceDownloadCallback(this));
        } else {
            controller.downloading.sent = 0;
            controller.sendNextChunk();
        }
    }
}
