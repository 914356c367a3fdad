/*
 * Builds each live-data row afresh in getView. It walks the item's stored readings and keeps the
 * last one as the shown value. Every numeric reading becomes a chart point after optional unit
 * conversion. The chart's y-axis is fixed to the item's min and max, and the line colour comes
 * from the item's colour index.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.LiveBean;
import com.belbelor.faslinkX2.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the live tab: each item's name, its latest value and unit, its range, and a chart of the
 * values read so far.
 */
public class LiveAdapter extends BaseAdapter {
    // CmdInfo colours: 0 green, 1 yellow, 2 red.
    private static final int[] COLORS = {Color.parseColor("#3fcc1a"), Color.parseColor("#ffd400"), Color.parseColor("#f3321c")};

    private final Context mContext;
    private final List<LiveBean> mData;

    public LiveAdapter(Context context, List<LiveBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false);
        }
        LiveBean bean = mData.get(position);
        List<Entry> entries = new ArrayList<>();
        // This placeholder is shown when the reading list is null or empty.
        String value = "--";
        if (bean.getPoints() != null) {
            for (String point : bean.getPoints()) {
                // The value is set before parsing, so a final non-numeric reading is still
                // displayed. For example, readings "12.5" and "NODATA" show NODATA and plot one
                // point.
                value = point;
                try {
                    double number = Double.parseDouble(point);
                    if (bean.getUnitBean() != null) {
                        value = bean.getUnitBean().getValue(number);
                    }
                    // The x value is the count of points plotted so far, so skipped readings leave
                    // no gap. A converted value that does not parse as a float is shown but not
                    // plotted.
                    entries.add(new Entry(entries.size(), Float.parseFloat(value)));
                } catch (NumberFormatException e) {
                    // NODATA and the like are shown, not plotted.
                }
            }
        }
        ((TextView) convertView.findViewById(R.id.tv_name_item_live)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.tv_value_item_live)).setText(value + " " + bean.getUnit());
        ((TextView) convertView.findViewById(R.id.tv_range_item_live)).setText(bean.getMin() + " ~ " + bean.getMax());

        LineChart chart = convertView.findViewById(R.id.chart_item_live);
        LineDataSet set = new LineDataSet(entries, bean.getName());
        // A null colour falls back to green. Otherwise the index wraps, e.g. 4 % 3 = 1 gives
        // yellow.
        set.setColor(COLORS[bean.getColor() == null ? 0 : bean.getColor() % COLORS.length]);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        LineData data = new LineData();
        data.addDataSet(set);
        chart.getDescription().setEnabled(false);
        // Min and max must be numeric strings, because they are parsed here for the axis bounds.
        chart.getAxisLeft().setAxisMinimum(Float.parseFloat(bean.getMin()));
        chart.getAxisLeft().setAxisMaximum(Float.parseFloat(bean.getMax()));
        chart.setData(data);
        // invalidate makes the chart redraw with the data just set.
        chart.invalidate();
        return convertView;
    }
}
