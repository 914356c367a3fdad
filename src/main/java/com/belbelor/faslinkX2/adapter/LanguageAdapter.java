/*
 * Gives a list one icon-and-text row per LanguageBean, in list order. It keeps the caller's list,
 * so later changes to it show after a data-set refresh.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.LanguageBean;
import com.belbelor.faslinkX2.R;

import java.util.List;

/**
 * Rows of the language list: the flag and the label of each language.
 */
public class LanguageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<LanguageBean> mData;

    public LanguageAdapter(Context context, List<LanguageBean> data) {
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
        // A recycled row already has the layout, so only a new one is inflated. Both fields are
        // set on every call, which overwrites whatever language the reused row showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_icon_text, parent, false);
        }
        LanguageBean bean = mData.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_icon_item)).setImageResource(bean.getFlag());
        ((TextView) convertView.findViewById(R.id.tv_name_item)).setText(bean.getLabel());
        return convertView;
    }
}
