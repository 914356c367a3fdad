/*
 * Mode 6 results of a non-CAN vehicle as an expandable list: one group per component id, in the
 * order the components were first seen, and one child per test result for that component.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.Mode6Bean2;
import com.belbelor.faslinkX2.R;

import java.util.List;
import java.util.Map;

public class Mode6Adapter2 extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Sets the group order. Every id here must have a list in mMap, because the child methods read
     * it without a null check.
     */
    private List<String> mComponentIds;
    private Map<String, List<Mode6Bean2>> mMap;

    public Mode6Adapter2(Context context, List<String> componentIds, Map<String, List<Mode6Bean2>> map) {
        mContext = context;
        mComponentIds = componentIds;
        mMap = map;
    }

    @Override
    public int getGroupCount() {
        return mComponentIds.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A component whose list is empty shows as a group with no children.
        return mMap.get(mComponentIds.get(i)).size();
    }

    @Override
    public Object getGroup(int i) {
        return mComponentIds.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return mMap.get(mComponentIds.get(i)).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Group and child ids are simply their positions.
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
        TextView tvName = view.findViewById(R.id.tv_name);
        // The component id is the format argument of the component_id string, so the label's
        // wording and where the id appears come from that resource.
        tvName.setText(mContext.getString(R.string.component_id, mComponentIds.get(i)));
        ImageView iv = view.findViewById(R.id.iv_show);
        // Marked selected while the group is expanded and cleared when collapsed; set on every
        // call because group views are recycled.
        iv.setSelected(b);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(mContext, R.layout.o2sensor_child, null);
        }
        // All five texts are rewritten each time because the child view may be recycled; each is a
        // label string with the value appended.
        Mode6Bean2 bean = mMap.get(mComponentIds.get(i)).get(i1);
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getTidAndName());
        ((TextView) view.findViewById(R.id.tv_min)).setText(mContext.getString(R.string.min_before) + bean.getMin());
        ((TextView) view.findViewById(R.id.tv_value)).setText(mContext.getString(R.string.value_before) + bean.getValue());
        ((TextView) view.findViewById(R.id.tv_max)).setText(mContext.getString(R.string.max_before) + bean.getMax());
        ((TextView) view.findViewById(R.id.tv_unit)).setText(mContext.getString(R.string.unit_before) + bean.getUnit());
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Test rows ignore taps.
        return false;
    }
}
