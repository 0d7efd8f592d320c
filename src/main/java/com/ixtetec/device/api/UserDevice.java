/*
 * Serializable pair of devId and devBT that connect matches against.
 */
package com.ixtetec.device.api;

import java.io.Serializable;

public class UserDevice implements Serializable {
    public int devId = 0;
    public String devBT = "";
}
