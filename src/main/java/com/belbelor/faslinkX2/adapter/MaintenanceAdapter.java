/*
 * Fills a list from two arrays of resource ids, one icon and one string per position. The text
 * array sets the count, and the icon array must be at least as long.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

/**
 * Rows of the maintenance menu: an icon and a text each, from two parallel arrays.
 */
public class MaintenanceAdapter extends BaseAdapter {
    private final Context mContext;
    private final int[] mTextIds;
    private final int[] mImgIds;

    public MaintenanceAdapter(Context context, int[] textIds, int[] imgIds) {
        mContext = context;
        mTextIds = textIds;
        mImgIds = imgIds;
    }

    @Override
    public int getCount() {
        return mTextIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the string resource id itself, boxed as an Integer, not the text.
        return mTextIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated; a recycled one has both views reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_icon_text, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_icon_item)).setImageResource(mImgIds[position]);
        ((TextView) convertView.findViewById(R.id.tv_name_item)).setText(mTextIds[position]);
        return convertView;
    }
}
