/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): an axis with its labels,
 * its grid lines (plain or dashed) and, when set, a fixed range.
 */
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    private boolean mDrawGridLines = true;
    private float[] mDash;
    private Float mMinimum;
    private Float mMaximum;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[]{lineLength, spaceLength, phase};
    }

    /**
     * Line and space lengths and the phase of the dashed grid, or null for plain lines.
     */
    public float[] getGridDash() {
        return mDash;
    }

    public void setAxisMinimum(float min) {
        mMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mMaximum = max;
    }

    /**
     * The fixed minimum, or null to follow the data.
     */
    public Float getAxisMinimum() {
        return mMinimum;
    }

    public Float getAxisMaximum() {
        return mMaximum;
    }
}
