package com.belbelor.faslinkX2.adapter;

import android.content.Context;

import com.belbelor.faslinkX2.model.LightReset;
import com.belbelor.faslinkX2.utils.des.DesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the service light reset menu: each entry's stored name, passed through DesUtil.
 */
public class LightResetAdapter extends OilResetAdapter {

    public LightResetAdapter(Context context, List<LightReset> data) {
        super(context, names(data));
    }

    private static List<String> names(List<LightReset> data) {
        List<String> names = new ArrayList<>();
        for (LightReset reset : data) {
            names.add(DesUtil.decrypt(reset.getName()));
        }
        return names;
    }
}
