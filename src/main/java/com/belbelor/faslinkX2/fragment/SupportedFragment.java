/*
 * Lists the commands the vehicle reports as supported, shown in an expandable list. initView must
 * run before initData, because it creates the shared mData list and the adapter that initData
 * refreshes. initData rebuilds the list from the command table when the view is created, when the
 * fragment is shown again, and on refresh. An entry with children becomes a named group holding
 * the commands under its pid, while a plain entry is added as is. Either kind is kept only if its
 * pid appears in the application's supported pids.
 */
package com.belbelor.faslinkX2.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.belbelor.faslinkX2.Bean.CmdListBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.SupportedAdapter;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;

import java.util.ArrayList;
import java.util.List;

public class SupportedFragment extends Fragment {

    private ExpandableListView mLv;

    private SupportedAdapter mAdapter;
    private List<Object> mData;

    public SupportedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_supported, container, false);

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

    /**
     * 更新默认数据
     */
    public void refresh() {
        initData();
    }

    private void initData() {
        String[] supportedPids = FlApplication.sInstance.getSupportedPids();
        // Cleared before every rebuild, so repeated refreshes never duplicate rows.
        mData.clear();
        List<CmdInfo> list = CmdInfoService.instance().getCmdInfoList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            CmdInfo bean = list.get(i);
            if (bean.getHasChild()) {
                if (CommUtils.isSupport(supportedPids , bean.getPid())) {
                    // Children are fetched by the parent's pid. Only the parent's pid is checked
                    // against the supported list; the children are not filtered.
                    List<CmdInfo> inList = CmdInfoService.instance().getCmdInfoByPid(bean.getPid());
                    CmdListBean listBean = new CmdListBean(bean.getName(), inList);
                    mData.add(listBean);
                }
            } else {
                if (CommUtils.isSupport(supportedPids , bean.getPid())) {
                    mData.add(bean);
                }
            }
        }
        // The adapter holds this same list, which was changed in place, so notifying it is enough
        // to redraw.
        mAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mLv = (ExpandableListView) view.findViewById(R.id.lv_supported_fragment);

        mData = new ArrayList<>();

        mAdapter = new SupportedAdapter(getActivity(), mData);
        mLv.setAdapter(mAdapter);
    }

}
