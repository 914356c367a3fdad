/*
 * Shows the confirmed and pending trouble codes of one saved scan as two fixed groups, confirmed
 * at 0 and pending at 1. Each header shows the group's count and title. Each child shows a code
 * and its explanation. Clicking a child opens RepairReportActivity for that code with the vehicle
 * details from the VinBean given to the constructor. Every group and child id is 0, and the ids
 * are declared unstable.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.TroubleCodeBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.RepairReportActivity;

import java.util.List;

public class SavedScansAdapter extends BaseExpandableListAdapter {
    private List<TroubleCodeBean> mConfirmList;
    private List<TroubleCodeBean> mPendingList;
    private VinBean mVin;
    private Context mContext;

    public SavedScansAdapter(Context context, VinBean vin, List<TroubleCodeBean> confirmList, List<TroubleCodeBean> pendingList) {
        mContext = context;
        mConfirmList = confirmList;
        mPendingList = pendingList;
        mVin = vin;
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int i) {
        if (i == 0) {
            // Group 0 is the confirmed list; any other index uses the pending list.
            return mConfirmList.size();
        } else {
            return mPendingList.size();
        }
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
        // Every id is 0, so the list cannot tell rows apart by id. hasStableIds returns false to
        // match.
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.readcodes_parent, null);
        }
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView mIvShow = (ImageView) view.findViewById(R.id.iv_show);
        if (i == 0) {
            mTvName.setText(mConfirmList.size() + " " + mContext.getString(R.string.confirm_trouble_codes));
        } else {
            mTvName.setText(mPendingList.size() + " " + mContext.getString(R.string.pending_trouble_codes));
        }
        mIvShow.setSelected(b);

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // Recycled rows are reused, so the text and the click listener are rebound on every call.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.readcodes_child, null);
        }
        TextView tvCode = (TextView) view.findViewById(R.id.tv_code_readcodes);
        TextView tvExplain = (TextView) view.findViewById(R.id.tv_explain_readcodes);
        if (groupPosition == 0) {
            tvCode.setText(mConfirmList.get(childPosition).getCode());
            tvExplain.setText(mConfirmList.get(childPosition).getExplain());
        } else {
            tvCode.setText(mPendingList.get(childPosition).getCode());
            tvExplain.setText(mPendingList.get(childPosition).getExplain());
        }
        // The listener captures the group and child positions and looks up the code when clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupPosition == 0) {
                    // Arguments go in the order vin, model, make, year, code, and then 0.
                    RepairReportActivity.actStart(mContext, mVin.getVin(), mVin.getModel(), mVin.getMake(), mVin.getYear(), mConfirmList.get(childPosition).getCode(), 0);
                } else {
                    RepairReportActivity.actStart(mContext, mVin.getVin(), mVin.getModel(), mVin.getMake(), mVin.getYear(), mPendingList.get(childPosition).getCode(), 0);
                }

            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children report themselves as not selectable, so clicks are handled only by the row's
        // own listener set in getChildView.
        return false;
    }
}
