package app.device;

/**
 * Mutable global starting at 0; any class may change it at runtime.
 */
public class DeviceDefaults {
    public static int mode = 0;
}
