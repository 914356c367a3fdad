/*
 * Shows repair causes as an expandable list: each CauseBean is a group showing its title, and its
 * contents are children shown one per row. addCause appends a new group and refreshes the list.
 * Unlike the other adapters here, getGroup and getChild return the real entries.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.CauseBean;
import com.belbelor.faslinkX2.R;

import java.util.List;

public class CauseElvAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Holds the same list object that the constructor received, so addCause also changes the
     * caller's list.
     */
    private List<CauseBean> mCauseBeans;

    public CauseElvAdapter(Context context, List<CauseBean> causeBeans) {
        mContext = context;
        mCauseBeans = causeBeans;
    }

    @Override
    public int getGroupCount() {
        return mCauseBeans.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return mCauseBeans.get(i).getContents().size();
    }

    public void addCause(CauseBean causeBean) {
        // Appending alone does not redraw anything; notifyDataSetChanged makes the list ask for
        // counts and views again.
        mCauseBeans.add(causeBean);
        notifyDataSetChanged();
    }

    @Override
    public Object getGroup(int i) {
        return mCauseBeans.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // Returns the content entry at child index i1 of group i, the same value that getChildView
        // displays.
        return mCauseBeans.get(i).getContents().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Both group and child views are reused when supplied and only inflated when missing,
            // because every bind rewrites their text.
            view = View.inflate(mContext, R.layout.item_repair_report_parent,null);
        }
        TextView tvValue = view.findViewById(R.id.tv_num_repair_report_activity);
        tvValue.setText(mCauseBeans.get(i).getTitle());
        ImageView iv = view.findViewById(R.id.iv_show);
        // The selected state follows expansion so the indicator can show the open or closed state.
        iv.setSelected(b);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_repair_report_child,null);
        }
        TextView tvValue = view.findViewById(R.id.tv_cause);
        tvValue.setText(mCauseBeans.get(i).getContents().get(i1));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children cannot be selected; the rows are display only.
        return false;
    }
}
