/*
 * ListView that measures itself to the full height of its rows, for use inside a scrolling parent.
 * onMeasure replaces the height spec with AT_MOST and a very large size, so ListView's own
 * measuring adds up every row instead of fitting the parent. The width spec passes through
 * unchanged.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在scrollView里面展示listView
 */

public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 leaves the two top bits, which MeasureSpec uses for the mode,
        // clear. getSize therefore returns the whole value as the size limit.
        int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
