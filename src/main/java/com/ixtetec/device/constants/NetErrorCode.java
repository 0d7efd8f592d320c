/*
 * Declares an empty abstract class that has no members.
 */
package com.ixtetec.device.constants;

public abstract class NetErrorCode {
}
