/*
 * Backs an expandable list of trouble codes, with one group for each inner list of the given list.
 * Each group header shows the code count and a title from TITLE_TEXT_IDS at the same index. Every
 * group has one extra child at the end, a bottom row whose click asks the owning ReadCodesActivity
 * to show its clear dialog. The other children show a code and its explanation. A click on one of
 * them opens RepairReportActivity for that code, with vehicle details read from the application's
 * VinBean.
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
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.ReadCodesActivity;
import com.belbelor.faslinkX2.activity.RepairReportActivity;

import java.util.List;

public class ReadCodesAdapter extends BaseExpandableListAdapter {

    /**
     * Indexed by group position, so the adapter supports at most three groups.
     */
    private static final int[] TITLE_TEXT_IDS = {R.string.confirm_trouble_codes, R.string.pending_trouble_codes, R.string.permanent_trouble_codes};
    private ReadCodesActivity mContext;
    private List<List<TroubleCodeBean>> mTotalCodes;
    private List<TroubleCodeBean> mConfirmList;
    private List<TroubleCodeBean> mPendingList;

    /**
     * One listener is shared by the bottom row of every group.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mContext.showClearDialog();
        }
    };

    public ReadCodesAdapter(Context context, List<List<TroubleCodeBean>> totalCodes) {
        // The cast means the context must be a ReadCodesActivity, otherwise a ClassCastException
        // is thrown here.
        this.mContext = (ReadCodesActivity) context;
        this.mTotalCodes = totalCodes;
    }

    @Override
    public int getGroupCount() {
        return mTotalCodes.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // One row per code, then the bottom row that asks to clear the codes.
        return mTotalCodes.get(i).size() + 1;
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
        if (view ==null){
            view = LayoutInflater.from(mContext).inflate(R.layout.readcodes_parent, null);
        }
        TextView mTvName = (TextView) view.findViewById(R.id.tv_name);
        ImageView mIvShow = (ImageView) view.findViewById(R.id.iv_show);
        // For example, group 1 holding 4 codes shows "4 " followed by the second title.
        mTvName.setText(mTotalCodes.get(i).size()+" "+mContext.getString(TITLE_TEXT_IDS[i]));
        // The arrow icon's selected state follows the expanded flag b.
        mIvShow.setSelected(b);

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final List<TroubleCodeBean> codeBeans = mTotalCodes.get(groupPosition);
        // This matches the extra child from getChildrenCount. With 3 codes, children 0 to 2 are
        // codes and child 3 is the bottom row.
        if (  childPosition == codeBeans.size()){
            // Both branches always inflate a new view and ignore the recycled one, because the two
            // row kinds use different layouts.
            view =LayoutInflater.from(mContext).inflate(R.layout.layout_bottom,null);
            view.setOnClickListener(mListener);
        }else {
            view = LayoutInflater.from(mContext).inflate(R.layout.readcodes_child, null);
            TextView tvCode = (TextView) view.findViewById(R.id.tv_code_readcodes);
            TextView tvExplain = (TextView) view.findViewById(R.id.tv_explain_readcodes);
            tvCode.setText(codeBeans.get(childPosition).getCode());
            tvExplain.setText(codeBeans.get(childPosition).getExplain());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The VinBean is read when the row is clicked, not when it is bound.
                    VinBean vinBean = FlApplication.sInstance.getVin();
                    String vin = vinBean.getVin();
                    String make = vinBean.getMake();
                    String year = vinBean.getYear();
                    String model = vinBean.getModel();
                    // Arguments go in the order vin, model, make, year, code, and then 0.
                    RepairReportActivity.actStart(mContext, vin, model, make, year, codeBeans.get(childPosition).getCode(), 0);

                }
            });
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

}
