/*
 * Lets a long press pick up a tile when the drag model is DRAG_BY_LONG_CLICK: the listener set in
 * the constructor stores its position in mDragPosition and fades the tile to half opacity. While
 * that field holds a position, onTouchEvent consumes every event instead of passing it to the
 * grid. On ACTION_UP or ACTION_CANCEL it ends the drag and restores the tile, and only ACTION_UP
 * over a different tile calls the DragAdapter's onDataModelMove and then notifyDataSetChanged. The
 * adapter is cast to DragAdapter without a check.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid whose tiles can be reordered: a long press picks a tile up, and releasing it over another
 * tile moves it there through DragAdapter.onDataModelMove(from, to).
 */
public class DragSortGridView extends GridView {
    /** Tiles cannot be dragged. */
    public static final int DRAG_NONE = 0;
    /** A long press starts a drag. */
    public static final int DRAG_BY_LONG_CLICK = 1;

    private int mDragModel = DRAG_NONE;
    private int mDragPosition = INVALID_POSITION;

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (mDragModel != DRAG_BY_LONG_CLICK) return false;
            mDragPosition = position;
            view.setAlpha(0.5f);
            return true;
        });
    }

    public void setDragModel(int dragModel) {
        mDragModel = dragModel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = mDragPosition;
            mDragPosition = INVALID_POSITION;
            // The child index counts from the first visible tile, so it is null once the tile has
            // scrolled out, and then no opacity is reset.
            View dragged = getChildAt(from - getFirstVisiblePosition());
            if (dragged != null) dragged.setAlpha(1f);
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                DragAdapter adapter = (DragAdapter) getAdapter();
                adapter.onDataModelMove(from, to);
                adapter.notifyDataSetChanged();
            }
        }
        return true;
    }
}
