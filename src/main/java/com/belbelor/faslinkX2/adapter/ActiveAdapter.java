/*
 * Backs an expandable list whose top-level entries are a mix of single CmdInfo items, which are
 * flat rows with no children, and CmdListBean groups whose CmdInfo items appear as children. Every
 * CmdInfo row shows its name, its pid, and a check icon whose image depends on both the checked
 * flag and whether the pid is in mSupportedArray. Tapping the icon flips the flag, stores it
 * through CmdInfoService and redraws the icon with setSupportImage. Tapping the row opens
 * DataDetailActivity for that id. checkTip and mHasShowTip together show the selection-count tip
 * once per adapter.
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

public class ActiveAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Each element must be a CmdInfo or a CmdListBean, because getChildrenCount, getGroupView and
     * getChildView cast to one of these two types and any other type throws ClassCastException.
     */
    private List<Object> mData;
    /**
     * Starts as the pids that FlApplication reports and is read on every bind and every icon
     * refresh.
     */
    private String[] mSupportedArray;
    /**
     * Set to true once the tip dialog has appeared and never cleared, so the tip is shown at most
     * once for each adapter instance.
     */
    private boolean mHasShowTip;

    public ActiveAdapter(Context context, List<Object> data) {
        mContext = context;
        mData = data;
        mSupportedArray = FlApplication.sInstance.getSupportedPids();
    }

    /**
     * Only the field is replaced and nothing is notified, so rows already on screen keep their old
     * icons until the list binds them again.
     */
    public void setSupportedArray(String[] supportedArray) {
        mSupportedArray = supportedArray;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A flat CmdInfo entry reports zero children so it never expands; a CmdListBean reports
        // the size of its CmdInfo list.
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
        // A new group view is inflated on every call and the recycled view is ignored, so a row
        // never reuses a view built from the other of the two layouts.
        View groupView;
        if (mData.get(i) instanceof CmdInfo) {
            groupView = LayoutInflater.from(mContext).inflate(R.layout.item_active,viewGroup,false);
            CmdInfo cmdInfo = (CmdInfo) mData.get(i);
            ImageView iv = (ImageView) groupView.findViewById(R.id.iv);
            TextView tvName = (TextView) groupView.findViewById(R.id.tv_name);
            TextView tvPid = (TextView) groupView.findViewById(R.id.tv_pid);
            // The stored name is a key that ResUtil turns into a string resource id, which is then
            // resolved to the displayed text.
            tvName.setText(mContext.getString(ResUtil.getResId(cmdInfo.getName(),R.string.class)));

            //车辆支持的pid单独处理，可能高亮，可能半高亮
            if (CommUtils.isSupport(mSupportedArray,cmdInfo.getPid())) {
                if (cmdInfo.getChecked()) {
                    iv.setImageResource(R.mipmap.live_selected_1);
                }else{
                    iv.setImageResource(R.mipmap.live_not_selected);
                }
                tvPid.setText("PID: "+cmdInfo.getPid()+mContext.getString(R.string.vehicle_supported));
            }else{
                //灰色半高亮
                if (cmdInfo.getChecked()) {
                    iv.setImageResource(R.mipmap.live_selected_2);
                }else{
                    iv.setImageResource(R.mipmap.live_not_selected);
                }
                tvPid.setText("PID: "+cmdInfo.getPid()+ mContext.getString(R.string.not_supported_by_vehicle));
            }

            // The listener captures this row's cmdInfo and iv. Each toggle is saved at once, and
            // checkTip runs only when an item becomes checked, never when it is unchecked.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cmdInfo.getChecked()) {
                        cmdInfo.setChecked(false);
                        CmdInfoService.instance().saveCheck(cmdInfo);
                    }else{
                        cmdInfo.setChecked(true);
                        CmdInfoService.instance().saveCheck(cmdInfo);
                        //统计选中个数
                        checkTip();
                    }
                    // The icon is redrawn after the flag changes, using the same rule that chose
                    // it when the row was bound.
                    setSupportImage(cmdInfo, iv);
                }
            });
            // A tap anywhere on the row outside the icon opens the detail screen for this
            // command's id.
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
            // The indicator's selected state follows expansion, so its drawable can change between
            // the open and closed states.
            iv.setSelected(isExpanded);
        }
        return groupView;
    }

    @Override
    public View getChildView(int i, int i1, boolean isLastChild, View view, ViewGroup viewGroup) {
        // Child views are recycled, so the text, icon and both listeners are all set again below;
        // otherwise a reused row would keep the previous command's state and click targets.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_active1,viewGroup,false);
        }
        // The cast holds because only CmdListBean entries report children, so the list never asks
        // for children of a flat CmdInfo.
        CmdListBean cmdListBean = (CmdListBean) mData.get(i);
        CmdInfo cmdInfo = cmdListBean.getCmdInfos().get(i1);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPid = (TextView) view.findViewById(R.id.tv_pid);
        tvName.setText(mContext.getString(ResUtil.getResId(cmdInfo.getName(),R.string.class)));
        // Child rows show the bare pid without the "PID: " prefix or the support suffix that flat
        // rows use.
        tvPid.setText(cmdInfo.getPid());

        //车辆支持的pid单独处理，可能高亮，可能半高亮
        if (CommUtils.isSupport(mSupportedArray,cmdInfo.getPid())) {
            if (cmdInfo.getChecked()) {
                iv.setImageResource(R.mipmap.live_selected_1);
            }else{
                iv.setImageResource(R.mipmap.live_not_selected);
            }
        }else{
            //灰色半高亮
            if (cmdInfo.getChecked()) {
                iv.setImageResource(R.mipmap.live_selected_2);
            }else{
                iv.setImageResource(R.mipmap.live_not_selected);
            }
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cmdInfo.getChecked()) {
                    cmdInfo.setChecked(false);
                    CmdInfoService.instance().saveCheck(cmdInfo);
                }else{
                    cmdInfo.setChecked(true);
                    CmdInfoService.instance().saveCheck(cmdInfo);
                    //统计选中个数
                    checkTip();
                }
                setSupportImage(cmdInfo, iv);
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
     * Chooses the icon from the current flag and support state; for example, a checked item whose
     * pid is not in mSupportedArray gets live_selected_2.
     */
    private void setSupportImage(CmdInfo cmdInfo, ImageView iv) {
        if (cmdInfo.getChecked()) {
            if (!CommUtils.isSupport(mSupportedArray,cmdInfo.getPid())) {
                iv.setImageResource(R.mipmap.live_selected_2);
            } else {
                iv.setImageResource(R.mipmap.live_selected_1);
            }
        }else{
            iv.setImageResource(R.mipmap.live_not_selected);
        }
    }

    /**
     * Counts the checked list that CmdInfoService returns and shows a dialog without buttons once
     * it holds 5 or more entries; for example, with 4 checked, checking a fifth shows the tip, and
     * later checks return early without querying.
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
        // Child taps are handled by the row's own click listener rather than by list selection.
        return false;
    }
}
