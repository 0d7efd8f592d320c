/*
 * Linear search that returns the first index of a value, or -1 when the array is null, empty or
 * has no match.
 */
package com.ixtetec.device.utils;

public class UtilArray {
    public static <T> int indexOf(T[] arr, T value) {
        int index = -1;
        if (null != arr) {
            for (int i = 0; i < arr.length; i++) {
                // The value must be non-null, since equals is called on it. With a non-empty
                // array, null throws NullPointerException.
                if (value.equals(arr[i])) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    public static int indexOf(int[] arr, int value) {
        int index = -1;
        if (null != arr) {
            for (int i = 0; i < arr.length; i++) {
                // The int overload compares with ==, so indexOf(new int[]{4,7,7}, 7) returns 1.
                if (value == arr[i]) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
