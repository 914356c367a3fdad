/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the data set's colour and
 * label, written under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The stand-in always writes the legend under the chart.
     */
    public void setDrawInside(boolean drawInside) {
    }
}
