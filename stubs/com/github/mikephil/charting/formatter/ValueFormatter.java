/*
 * Stand-in for MPAndroidChart's ValueFormatter: turns an axis value into its label. Subclasses
 * override either form; the axis form hands on to the plain one, which prints whole numbers
 * without decimals.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getFormattedValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
