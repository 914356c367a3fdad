/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the horizontal axis,
 * drawn at the bottom with its labels kept inside the chart.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
