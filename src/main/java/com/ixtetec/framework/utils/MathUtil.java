/*
 * Inclusive range check: including(5, 1, 5) is true, and any start greater than end gives false.
 */
package com.ixtetec.framework.utils;

public class MathUtil {

    /**
     * 判断数字范围
     */
    public static boolean including(int i,int start,int end){
        if(i<start)
            return false;
        if(i>end)
            return false;
        return true;
    }
}
