/*
 * Empty abstract base that device controllers such as DeviceLoginManager extend.
 */
package app.device.sync;

public abstract class BaseDeviceController {
}
