/*
 * Picks the backend base URL and the global logging level in one call, storing the URL statically
 * and pushing it into RequestManager; true selects the test server.
 */
package app.device.server;

import app.base.RequestManager;
import app.util.Logger;

public class ServerSwitch {
    public static String serverUrl;
    static public void switchServer(boolean bTest)
    {
        if (bTest) {
            serverUrl = "http://203.0.113.10/device";
            Logger.level = 2;
        } else {
            serverUrl = "https://vendor.example/device";
            Logger.level = 5;
        }
        RequestManager.setBaseUrl(serverUrl);
    }
}
