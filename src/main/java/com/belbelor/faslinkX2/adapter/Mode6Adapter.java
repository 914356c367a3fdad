/*
 * Mode 6 results of a CAN vehicle as an expandable list: one group per monitor request (CmdBean),
 * titled with its id and name, and one child per test read for it (the map is keyed by the
 * request, e.g. "0601"; a monitor not yet read has no children).
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.CmdBean;
import com.belbelor.faslinkX2.Bean.Mode6Bean;
import com.belbelor.faslinkX2.R;

import java.util.List;
import java.util.Map;

public class Mode6Adapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<CmdBean> mCmdBeans;
    /**
     * Keyed by each CmdBean's cmd string; a request with no entry has no children.
     */
    private Map<String, List<Mode6Bean>> mMap;

    public Mode6Adapter(Context context, List<CmdBean> cmdBeans, Map<String, List<Mode6Bean>> map) {
        mContext = context;
        mCmdBeans = cmdBeans;
        mMap = map;
    }

    /**
     * Returns null for a monitor not yet read. getChildrenCount turns that into zero, so the list
     * never asks getChild or getChildView for that group.
     */
    private List<Mode6Bean> getTests(int group) {
        return mMap.get(mCmdBeans.get(group).getCmd());
    }

    @Override
    public int getGroupCount() {
        return mCmdBeans.size();
    }

    @Override
    public int getChildrenCount(int i) {
        List<Mode6Bean> tests = getTests(i);
        return tests == null ? 0 : tests.size();
    }

    @Override
    public Object getGroup(int i) {
        return mCmdBeans.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return getTests(i).get(i1);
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
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.readcodes_parent, null);
        }
        CmdBean cmdBean = mCmdBeans.get(i);
        TextView tvName = view.findViewById(R.id.tv_name);
        // Characters 2 and 3 of the request are shown as the monitor id. For example, "0601" gives
        // "01" followed by a space and the name, so the request must be at least four characters
        // long.
        tvName.setText(cmdBean.getCmd().substring(2, 4) + " " + cmdBean.getName());
        ImageView iv = view.findViewById(R.id.iv_show);
        // The arrow icon is marked selected while the group is expanded and cleared when
        // collapsed. It is set on every call because group views are recycled.
        iv.setSelected(b);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.o2sensor_child, null);
        }
        // Each text is the label string followed directly by the value, with no separator added.
        // All five are rewritten so a recycled child shows nothing of an earlier test.
        Mode6Bean bean = getTests(i).get(i1);
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getTidAndName());
        ((TextView) view.findViewById(R.id.tv_min)).setText(mContext.getString(R.string.min_before) + bean.getMin());
        ((TextView) view.findViewById(R.id.tv_value)).setText(mContext.getString(R.string.value_before) + bean.getValue());
        ((TextView) view.findViewById(R.id.tv_max)).setText(mContext.getString(R.string.max_before) + bean.getMax());
        ((TextView) view.findViewById(R.id.tv_unit)).setText(mContext.getString(R.string.unit_before) + bean.getUnit());
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable, so tapping a test row does nothing.
        return false;
    }
}
