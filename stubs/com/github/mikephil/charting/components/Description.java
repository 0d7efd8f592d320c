/*
 * Stand-in for MPAndroidChart's Description. The app turns every description off, and the
 * stand-in charts draw none.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
