/*
 * Backs a list of plain text cells, one per string, in the caller's order. The TPMS and service
 * light reset adapters reuse it after turning their entries into strings. The list is held by
 * reference, not copied.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

import java.util.List;

/**
 * Cells of a procedure list: one text each.
 */
public class OilResetAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mData;

    public OilResetAdapter(Context context, List<String> data) {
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
            // A cell is inflated only when new; a recycled one just gets the new text.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name_item_show_list)).setText(mData.get(position));
        return convertView;
    }
}
