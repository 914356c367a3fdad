/*
 * Backs an expandable list of vehicle recalls. Each RecallBean is a group headed by its name. Each
 * entry in that bean's data list is a child row showing the campaign number and subject. Clicking
 * a child opens RecallsDetailActivity with that entry and the VIN given to the constructor. Group
 * and child ids are their positions.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.RecallsDetailActivity;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;

import java.util.List;

public class RecallsAdapter extends BaseExpandableListAdapter {
    private List<VinInfoResponse.RecallBean> mData;
    private Context mContext;
    private String mVin;

    public RecallsAdapter(Context context, List<VinInfoResponse.RecallBean> data,String vin) {
        this.mContext = context;
        this.mData = data;
        mVin = vin;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each group's child count comes from that recall's own data list.
        return mData.get(i).getData().size();
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.recalls_parent, null);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_show);
        name.setText(mData.get(i).getName());
        // The arrow icon is selected while the group is expanded.
        iv.setSelected(b);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each row gets
        // its own listener tied to its entry.
        view = LayoutInflater.from(mContext).inflate(R.layout.recalls_child,null);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);
        TextView tvValue = (TextView)view.findViewById(R.id.tv_value);
        // Declared final so the click listener below can capture the entry shown in this row.
        final VinInfoResponse.RecallBean.DataBean bean = mData.get(i).getData().get(i1);
        tvName.setText(bean.getNhtsaCampaignNumber());
        tvValue.setText(bean.getSubject());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecallsDetailActivity.actStart(mContext,bean,mVin);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
