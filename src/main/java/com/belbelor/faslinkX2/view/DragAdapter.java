package com.belbelor.faslinkX2.view;

import android.widget.BaseAdapter;

/**
 * An adapter whose items DragSortGridView can reorder.
 */
public abstract class DragAdapter extends BaseAdapter {

    /**
     * Called when the item at the first position has been dragged onto the second.
     */
    public abstract void onDataModelMove(int from, int to);
}
