/*
 * Backs the supported tab: flat CmdInfo rows mixed with CmdListBean groups whose CmdInfo items are
 * children, all of them PIDs the vehicle supports. As on the other tabs, tapping the icon checks or
 * unchecks the item and saves it through CmdInfoService (checking may show the one-time count tip),
 * and tapping the row opens DataDetailActivity for that command's id.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Bean.CmdListBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.DataDetailActivity;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.ResUtil;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;

import java.util.List;

public class SupportedAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * CmdInfo or CmdListBean entries only.
     */
    private List<Object> mData;
    /**
     * The count tip shows once for each adapter.
     */
    private boolean mHasShowTip;

    public SupportedAdapter(Context context, List<Object> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int i) {
        if (mData.get(i) instanceof CmdInfo) return 0;
        return ((CmdListBean) mData.get(i)).getCmdInfos().size();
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
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Flat items and groups use different layouts, so each group view is inflated anew.
        View childView;
        if (mData.get(i) instanceof CmdInfo) {
            childView = LayoutInflater.from(mContext).inflate(R.layout.item_active, viewGroup, false);
            bindItem(childView, (CmdInfo) mData.get(i), "PID: ");
        } else {
            childView = LayoutInflater.from(mContext).inflate(R.layout.live_settings_all, viewGroup, false);
            CmdListBean cmdListBean = (CmdListBean) mData.get(i);
            TextView tvName = (TextView) childView.findViewById(R.id.tv_name);
            tvName.setText(mContext.getString(ResUtil.getResId(cmdListBean.getName(), R.string.class)));
            ImageView iv = (ImageView) childView.findViewById(R.id.iv_show);
            iv.setSelected(isExpanded);
        }
        return childView;
    }

    @Override
    public View getChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_active1, viewGroup, false);
        }
        CmdListBean cmdListBean = (CmdListBean) mData.get(i);
        // Child rows show the bare pid.
        bindItem(view, cmdListBean.getCmdInfos().get(i1), "");
        return view;
    }

    /**
     * Name, pid and check icon of one item, and its two listeners.
     */
    private void bindItem(View view, CmdInfo cmdInfo, String pidPrefix) {
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPid = (TextView) view.findViewById(R.id.tv_pid);
        tvName.setText(mContext.getString(ResUtil.getResId(cmdInfo.getName(), R.string.class)));
        tvPid.setText(pidPrefix + cmdInfo.getPid());
        iv.setImageResource(cmdInfo.getChecked() ? R.mipmap.live_selected_1 : R.mipmap.live_not_selected);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cmdInfo.setChecked(!cmdInfo.getChecked());
                CmdInfoService.instance().saveCheck(cmdInfo);
                iv.setImageResource(cmdInfo.getChecked() ? R.mipmap.live_selected_1 : R.mipmap.live_not_selected);
                if (cmdInfo.getChecked()) {
                    checkTip();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataDetailActivity.actStart(mContext, cmdInfo.getId());
            }
        });
    }

    /**
     * With 5 or more items checked, a dialog without buttons says that reading slows down.
     */
    private void checkTip() {
        if (mHasShowTip) return;
        List<CmdInfo> cmdInfos = CmdInfoService.instance().getCmdInfoCheckedList();
        if (cmdInfos.size() >= 5) {
            CommonDialog commonDialog = new CommonDialog(mContext, mContext.getString(R.string.live_num_tip));
            commonDialog.hideButton();
            commonDialog.show();
            mHasShowTip = true;
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
}
