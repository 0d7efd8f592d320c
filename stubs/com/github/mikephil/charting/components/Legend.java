/*
 * Stand-in for MPAndroidChart's Legend. The app turns every legend off, and the stand-in charts
 * draw none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
