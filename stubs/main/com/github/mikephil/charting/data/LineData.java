/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the data sets of a line
 * chart and the range of their values.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets = new ArrayList<>();
    private float mXMin, mXMax, mYMin, mYMax;

    /**
     * Sets the value text colour of the data sets held now.
     */
    public void setValueTextColor(int color) {
        for (LineDataSet set : mDataSets) {
            set.setValueTextColor(color);
        }
    }

    /**
     * The data set at that index, or null.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public void addDataSet(ILineDataSet set) {
        mDataSets.add((LineDataSet) set);
        notifyDataChanged();
    }

    public void addEntry(Entry e, int dataSetIndex) {
        mDataSets.get(dataSetIndex).addEntry(e);
        notifyDataChanged();
    }

    /**
     * Works the values' range out again.
     */
    public void notifyDataChanged() {
        mXMin = mYMin = Float.MAX_VALUE;
        mXMax = mYMax = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getEntries()) {
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }
}
