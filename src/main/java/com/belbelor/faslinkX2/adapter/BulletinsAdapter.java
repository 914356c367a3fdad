/*
 * Shows service bulletins as an expandable list: each ServiceBulletinsBean is a group headed by
 * its name, and its data entries are children showing a communication number and a description.
 * Tapping a child opens BulletinsDetailActivity with that entry and the vehicle's vin. The list
 * and the vin are fixed in the constructor.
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
import com.belbelor.faslinkX2.activity.BulletinsDetailActivity;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;

import java.util.List;

public class BulletinsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Each group's children come from its getData list, so that list must not be null.
     */
    private List<VinInfoResponse.ServiceBulletinsBean> mData;
    /**
     * Not shown in any row; it is only passed on to the detail screen.
     */
    private String mVin;

    public BulletinsAdapter(Context context, List<VinInfoResponse.ServiceBulletinsBean> data, String vin) {
        mContext = context;
        mData = data;
        mVin = vin;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int i) {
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
        // Ids are the positions themselves: the group index here, and the child index within its
        // group below.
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
        // Group views are reused when the list supplies one and are inflated without a parent
        // otherwise.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.recalls_parent, null);
        }
        TextView tvName = view.findViewById(R.id.tv_name);
        ImageView ivShow = view.findViewById(R.id.iv_show);
        tvName.setText(mData.get(i).getName());
        // The indicator's selected state mirrors whether the group is expanded.
        ivShow.setSelected(b);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // A new child view is inflated on every call and the recycled view is never used.
        View childView = LayoutInflater.from(mContext).inflate(R.layout.recalls_child,null);
        TextView tvName = childView.findViewById(R.id.tv_name);
        TextView tvValue = childView.findViewById(R.id.tv_value);
        VinInfoResponse.ServiceBulletinsBean.DataBeanX dataBeanX = mData.get(i).getData().get(i1);
        tvName.setText(dataBeanX.getManufacturerCommunicationNumber());
        tvValue.setText(dataBeanX.getDescription());
        // The listener captures this child's entry, so the detail screen receives the exact bean
        // shown in the row.
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BulletinsDetailActivity.actStart(mContext,dataBeanX,mVin);
            }
        });
        return childView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children report as selectable, alongside their own click listener.
        return true;
    }
}
