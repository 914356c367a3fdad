/*
 * Shows a grid of four entries that open the order, contact, rate and settings screens.
 * BaseFragment binds the grid view through ButterKnife. The adapter is created once, the first
 * time the fragment is shown, after the grid has a height. mTextIds and mIconIds are parallel
 * arrays whose index is the position handled in onItemClick.
 */
package com.belbelor.faslinkX2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.ContactActivity;
import com.belbelor.faslinkX2.activity.MainActivity;
import com.belbelor.faslinkX2.activity.OrderActivity;
import com.belbelor.faslinkX2.activity.RateActivity;
import com.belbelor.faslinkX2.activity.SettingActivity;
import com.belbelor.faslinkX2.adapter.MoreAdapter;
import com.belbelor.faslinkX2.view.MyGridView;

/**
 * 其他页面
 *
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "MoreFragment";
    @BindView(R.id.gv_more_fragment)
    MyGridView mGridView;
    private MoreAdapter mAdapter;
    /**
     * Index order must match mIconIds and onItemClick: position 0 opens the order screen and
     * position 3 the settings screen.
     */
    private int[] mTextIds = new int[]{R.string.order_faslink, R.string.contact_us, R.string.rate_review,
            R.string.settings};

    private int[] mIconIds = new int[]{R.mipmap.more_order, R.mipmap.more_contact_us, R.mipmap.more_rate_review,
            R.mipmap.more_settings};
    private MainActivity mActivity;

    @Override
    protected void initView(View view) {
        mActivity = (MainActivity) getActivity();
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter is created only here, never in initView, and only while mAdapter is still
        // null, so later shows keep the first one.
        if (!hidden && mAdapter == null) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
            mGridView.measure(widthMeasureSpec, heightMeasureSpec);
            // the adapter sizes its items from the laid-out grid height
            mGridView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "GridView高度：" + mGridView.getHeight());
                    // The height is read inside the posted runnable, after the grid has been laid
                    // out, rather than right after measure.
                    mAdapter = new MoreAdapter(mActivity, mTextIds, mIconIds, mGridView.getHeight());
                    mGridView.setAdapter(mAdapter);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of mTextIds; any other position does nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), OrderActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), ContactActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), RateActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        // Gives BaseFragment the layout to inflate, which must contain gv_more_fragment or binding
        // fails.
        return R.layout.fragment_more;
    }
}
