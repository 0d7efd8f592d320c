/*
 * Holds one mutable static int, code, which starts at 1.
 */
package com.ixtetec.device.constants;

public class EventCode {

    public static int code = 1;

}
