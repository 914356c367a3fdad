/*
 * Builds the list of checked commands shown in an expandable list, and rebuilds it each time the
 * fragment is created or shown again. Each entry is one of two kinds: a plain CmdInfo, or a
 * CmdListBean that groups a parent's checked children under the parent's name. onCreateView must
 * run initView before initData, because initData clears and fills the list that initView creates
 * and hands to the adapter.
 */
package com.belbelor.faslinkX2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belbelor.faslinkX2.Bean.CmdListBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.ActiveAdapter;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;

import java.util.ArrayList;
import java.util.List;

public class ActiveFragment extends Fragment {
    /**
     * Holds CmdInfo and CmdListBean objects mixed together, hence the element type Object.
     */
    private List<Object> mData;
    private ActiveAdapter mAdapter;
    private ExpandableListView mLv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        mData.clear();
        List<CmdInfo> list = CmdInfoService.instance().getCmdInfoCheckedType1List();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            CmdInfo cmdInfo = list.get(i);
            // A parent becomes a group only when it has more than one checked child. With exactly
            // one, that child stands alone in the list: a parent with checked children 12 and 13
            // forms a group, while a parent with only 12 shows 12 directly.
            if (cmdInfo.getHasChild()) {
                List<CmdInfo> cmdChilds = CmdInfoService.instance().getCmdInfoCheckedByPid(cmdInfo.getPid());
                if (cmdChilds.size() > 1) {
                    mData.add(new CmdListBean(cmdInfo.getName(), cmdChilds));
                } else {
                    mData.add(cmdChilds.get(0));
                }
            } else {
                mData.add(cmdInfo);
            }
        }
        // The adapter was given this same list object in initView, so refilling it and notifying
        // is enough to redraw.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown, the entries are reloaded from the commands checked now.
        if (!hidden) {
            initData();
        }
    }

    public void refresh() {
        // Only the supported-PID set the adapter draws with changes here; the entries are not
        // reloaded.
        mAdapter.setSupportedArray(FlApplication.sInstance.getSupportedPids());
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mLv = view.findViewById(R.id.lv_active_fragment);
        mData = new ArrayList<>();
        mAdapter = new ActiveAdapter(getActivity(), mData);
        mLv.setAdapter(mAdapter);
    }
}
