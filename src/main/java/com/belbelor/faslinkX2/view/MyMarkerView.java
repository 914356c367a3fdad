/*
 * Fills the chart marker with the touched entry's y value followed by "V", in the text view the
 * constructor finds in the given layout; the text is set before super.refreshContent, which
 * measures and lays out the marker.
 */
package com.belbelor.faslinkX2.view;

import android.content.Context;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The battery chart's marker: the voltage of the touched point.
 */
public class MyMarkerView extends MarkerView {
    private final TextView mTvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mTvContent = findViewById(R.id.tv_content_marker_view);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mTvContent.setText(e.getY() + "V");
        super.refreshContent(e, highlight);
    }
}
