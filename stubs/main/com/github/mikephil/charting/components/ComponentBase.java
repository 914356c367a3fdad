/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the part of a chart that
 * can be shown or hidden and has a text colour.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class ComponentBase {
    boolean mEnabled = true;
    int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
