/*
 * Two public static int fields, not final, hold the ids 0 and 1.
 */
package com.ixtetec.device;

public class BR {
    public static int _all = 0;

    public static int dialogBottom = 1;
}
