/*
 * Lists every command in an expandable list, rebuilt when the view is created and whenever the
 * fragment is shown again. Each parent with children always becomes a CmdListBean holding all its
 * children, whatever their count. Commands without children are added as plain CmdInfo entries.
 * initView must run before initData, because initData clears and refills the list created there
 * and handed to the adapter.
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
import com.belbelor.faslinkX2.adapter.AllAdapter;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;

import java.util.ArrayList;
import java.util.List;

public class AllFragment extends Fragment {
    private List<Object> mData;
    private AllAdapter mAdapter;
    private ExpandableListView mLv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            initData();
        }
    }

    public void refresh() {
        // Passes the current supported PIDs to the adapter and redraws; the command entries stay
        // as loaded.
        mAdapter.setSupportedArray(FlApplication.sInstance.getSupportedPids());
        mAdapter.notifyDataSetChanged();
    }

    private void initData() {
        mData.clear();
        List<CmdInfo> list = CmdInfoService.instance().getCmdInfoList();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            CmdInfo cmdInfo = list.get(i);
            if (cmdInfo.getHasChild()) {
                List<CmdInfo> cmdChilds = CmdInfoService.instance().getCmdInfoByPid(cmdInfo.getPid());
                mData.add(new CmdListBean(cmdInfo.getName(), cmdChilds));
            } else {
                mData.add(cmdInfo);
            }
        }
        // The view updates from this call alone, since the adapter holds this same list object.
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mLv = view.findViewById(R.id.lv_all_fragment);
        mData = new ArrayList<>();
        mAdapter = new AllAdapter(getActivity(), mData);
        mLv.setAdapter(mAdapter);
    }
}
