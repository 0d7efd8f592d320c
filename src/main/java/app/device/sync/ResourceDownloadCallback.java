/*
 * Completes ResourceCheckCallback's download. If a transfer is still in progress and the file
 * length equals the expected size, the bytes are stored, the offset reset to 0 and the first chunk
 * sent; otherwise the transfer aborts with RESOURCE_REQUEST.
 */
package app.device.sync;

import app.imageloader.ImageLoader;
import app.params.Codes;
import app.util.FileUtil;

public class ResourceDownloadCallback implements ImageLoader.DownloadListener {
    public final ResourceCheckCallback callback;

    public ResourceDownloadCallback(ResourceCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onComplete(String path) {
        if (this.callback.controller.downloading == null) return;
        byte[] bytes = FileUtil.readBytes(path);
        if (bytes == null || bytes.length != this.callback.controller.downloading.size) {
            this.callback.controller.finishDownload(Codes.Firmware.RESOURCE_REQUEST);
            return;
        }
        this.callback.controller.downloading.content = bytes;
        this.callback.controller.downloading.sent = 0;
        this.callback.controller.sendNextChunk();
    }
}
