/*
 * Shows the caller's list of codes, one per grid cell. The list is kept by reference, so changes
 * to it appear after a data-set refresh.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

import java.util.List;

/**
 * The grid of looked-up codes; it shows the caller's list as it is.
 */
public class LookupAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mData;

    public LookupAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The cell is inflated with no parent, so the size attributes on the layout's root are
            // not applied. A recycled cell is reused and only its text is replaced.
            view = View.inflate(mContext, R.layout.item_lookup, null);
        }
        ((TextView) view.findViewById(R.id.tv_code_item_lookup)).setText(mData.get(i));
        return view;
    }
}
