/*
 * Backs an expandable list of flat CmdInfo rows mixed with CmdListBean groups whose CmdInfo items
 * are children, and lets the user check commands. Each row's check icon is chosen by getRes from
 * whether the pid is in mSupportedArray, or is live_not_selected when the item is unchecked.
 * Tapping the icon sets the new image, flips the checked flag and saves it through CmdInfoService;
 * checking an item can also trigger the one-time count tip in checkTip. Tapping a row opens
 * DataDetailActivity for that command's id.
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
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.DataDetailActivity;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ResUtil;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;

import java.util.List;

public class AllAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Holds only CmdInfo or CmdListBean entries; every access casts to one of those types, and any
     * other type throws ClassCastException.
     */
    private List<Object> mData;
    /**
     * Supported pids are read again on each bind and each tap through getRes, so a new array
     * applies to rows bound afterwards.
     */
    private String[] mSupportedArray;
    /**
     * Keeps the count tip to a single showing for the lifetime of this adapter.
     */
    private boolean mHasShowTip;

    public AllAdapter(Context context, List<Object> data) {
        mContext = context;
        mData = data;
        mSupportedArray = FlApplication.sInstance.getSupportedPids();
    }

    public void setSupportedArray(String[] supportedArray) {
        // Replaces the array without notifying the list, so visible icons change only when their
        // rows are bound again.
        mSupportedArray = supportedArray;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Flat CmdInfo entries have no children and cannot expand.
        if (mData.get(i) instanceof CmdInfo) return 0;
        return ((CmdListBean)mData.get(i)).getCmdInfos().size();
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
        // Inflated fresh each time, ignoring the recycled view, because flat items and groups use
        // different layouts.
        View groupView;
        if (mData.get(i) instanceof CmdInfo) {
            groupView = LayoutInflater.from(mContext).inflate(R.layout.item_active,viewGroup,false);
            CmdInfo cmdInfo = (CmdInfo) mData.get(i);
            ImageView iv = (ImageView) groupView.findViewById(R.id.iv);
            TextView tvName = (TextView) groupView.findViewById(R.id.tv_name);
            TextView tvPid = (TextView) groupView.findViewById(R.id.tv_pid);
            tvName.setText(mContext.getString(ResUtil.getResId(cmdInfo.getName(),R.string.class)));
            // Flat rows show the pid with a "PID: " prefix and no support suffix.
            tvPid.setText("PID: "+cmdInfo.getPid());
            int res = getRes(cmdInfo.getPid());
            // A checked item shows the image from getRes, and an unchecked one always shows
            // live_not_selected whatever its support state.
            iv.setImageResource(cmdInfo.getChecked() ? res : R.mipmap.live_not_selected);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is updated before the flag is flipped, so on the checking path
                    // getRes still decides between live_selected_1 and live_selected_2 from the
                    // pid alone.
                    if (cmdInfo.getChecked()) {
                        iv.setImageResource(R.mipmap.live_not_selected);
                        cmdInfo.setChecked(false);
                        CmdInfoService.instance().saveCheck(cmdInfo);
                    }else{
                        iv.setImageResource(getRes(cmdInfo.getPid()));
                        cmdInfo.setChecked(true);
                        // The new state is saved before checkTip runs, so the count can include
                        // the item just checked.
                        CmdInfoService.instance().saveCheck(cmdInfo);
                        //统计选中个数
                        checkTip();
                    }
                }
            });
            // Row taps outside the icon open the detail screen for this command's id.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataDetailActivity.actStart(mContext,cmdInfo.getId());
                }
            });
        }else {
            groupView = LayoutInflater.from(mContext).inflate(R.layout.live_settings_all,viewGroup,false);
            CmdListBean cmdListBean = (CmdListBean) mData.get(i);
            TextView tvName = (TextView) groupView.findViewById(R.id.tv_name);
            tvName.setText(mContext.getString(ResUtil.getResId(cmdListBean.getName(),R.string.class)));
            ImageView iv = (ImageView) groupView.findViewById(R.id.iv_show);
            // The group indicator's selected state tracks whether the group is expanded.
            iv.setSelected(isExpanded);
        }
        return groupView;
    }

    @Override
    public View getChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Recycled child views are fully rebound below, including both listeners, so no earlier
        // command's handlers remain on a reused row.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_active1,viewGroup,false);
        }
        // Only CmdListBean groups report children, so this cast holds whenever the list asks for a
        // child.
        CmdListBean cmdListBean = (CmdListBean) mData.get(i);
        CmdInfo cmdInfo = cmdListBean.getCmdInfos().get(i1);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPid = (TextView) view.findViewById(R.id.tv_pid);
        tvName.setText(mContext.getString(ResUtil.getResId(cmdInfo.getName(),R.string.class)));
        // Child rows show the pid alone, with no prefix.
        tvPid.setText(cmdInfo.getPid());
        int res = getRes(cmdInfo.getPid());
        iv.setImageResource(cmdInfo.getChecked() ? res : R.mipmap.live_not_selected);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmdInfo.getChecked()) {
                    iv.setImageResource(R.mipmap.live_not_selected);
                    cmdInfo.setChecked(false);
                    CmdInfoService.instance().saveCheck(cmdInfo);
                }else{
                    iv.setImageResource(getRes(cmdInfo.getPid()));
                    cmdInfo.setChecked(true);
                    CmdInfoService.instance().saveCheck(cmdInfo);
                    //统计选中个数
                    checkTip();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataDetailActivity.actStart(mContext,cmdInfo.getId());
            }
        });
        return view;
    }

    /**
     * Shows a dialog without buttons once the checked list from CmdInfoService reaches 5 entries;
     * for example, the fifth check shows it, and afterwards mHasShowTip skips the query entirely.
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

    /**
     * Defaults to live_selected_2 and upgrades to live_selected_1 when the pid is in
     * mSupportedArray; the result is meant to be used only for checked items.
     */
    private int getRes(String pid) {
        int res = R.mipmap.live_selected_2;
        if (CommUtils.isSupport(mSupportedArray,pid)) {
            res = R.mipmap.live_selected_1;
        }
        return res;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Clicks reach the rows through their own listeners instead of list selection.
        return false;
    }
}
