package com.belbelor.faslinkX2.adapter;

import android.content.Context;

import com.belbelor.faslinkX2.FlApplication;

import java.util.List;

/**
 * Backs the supported tab: the active tab's rows (CmdInfo items and CmdListBean groups, check icon,
 * detail screen), for the PIDs the vehicle supports. The tab rebuilds its list after the vehicle
 * is queried, so each rebuild takes the supported PIDs known then.
 */
public class SupportedAdapter extends ActiveAdapter {

    public SupportedAdapter(Context context, List<Object> data) {
        super(context, data);
    }

    @Override
    public void notifyDataSetChanged() {
        setSupportedArray(FlApplication.sInstance.getSupportedPids());
        super.notifyDataSetChanged();
    }
}
