/*
 * Serializable per-device settings; the services read kind and mode to decide what follows service
 * discovery.
 */
package app.bluetooth;

import java.io.Serializable;

public class Session implements Serializable {

    public String name = "";

    public String description = "";
    public String label = "";
    public int mode;
    public int handler;
    public int count;
    public int kind;
    public int level = 1;
    public String note = "";
}
