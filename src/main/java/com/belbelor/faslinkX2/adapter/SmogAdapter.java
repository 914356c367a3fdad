/*
 * The readiness monitors of the smog check: a title row (status -1) shows its name in bold, a
 * monitor row a mark before its name: √ complete (1), × incomplete (0), — not supported.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belbelor.faslinkX2.Bean.ImBean;
import com.belbelor.faslinkX2.R;

import java.util.List;

public class SmogAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImBean> mData;

    public SmogAdapter(Context context, List<ImBean> data) {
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
            // A recycled row keeps its old typeface, visibility and mark, so each of them is set
            // again below on every call.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_smog, viewGroup, false);
        }
        TextView tvState = view.findViewById(R.id.tv_state);
        TextView tvName = view.findViewById(R.id.tv_name);
        ImBean bean = mData.get(i);
        tvName.setText(bean.geteName());
        // Status -1 marks a title row, with a bold name and no mark. Any other status is a monitor
        // row.
        boolean title = bean.getStatus() == -1;
        tvName.setTypeface(null, title ? Typeface.BOLD : Typeface.NORMAL);
        // The mark must be made visible again for monitor rows, because the view may come from a
        // title row where it was hidden.
        tvState.setVisibility(title ? View.GONE : View.VISIBLE);
        if (bean.getStatus() == 1) {
            tvState.setText("\u221A");
            tvState.setTextColor(ContextCompat.getColor(mContext, R.color.font_green2));
        } else if (bean.getStatus() == 0) {
            tvState.setText("\u00D7");
            tvState.setTextColor(ContextCompat.getColor(mContext, R.color.theme_red_color));
        } else {
            // Any status other than 1, 0 or -1 lands here. Title rows also pass through this
            // branch, but their mark is hidden.
            tvState.setText("\u2014");
            tvState.setTextColor(ContextCompat.getColor(mContext, R.color.gray_button));
        }
        return view;
    }
}
