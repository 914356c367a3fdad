/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the text the chart
 * writes in its lower right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
