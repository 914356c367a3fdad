/*
 * Turns each TpmsReset entry's stored name into display text with DesUtil.decrypt, in list order,
 * and hands the strings to OilResetAdapter's plain text cells.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;

import com.belbelor.faslinkX2.model.TpmsReset;
import com.belbelor.faslinkX2.utils.des.DesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the TPMS reset menu: each entry's stored name, passed through DesUtil.
 */
public class TpmsResetAdapter extends OilResetAdapter {

    public TpmsResetAdapter(Context context, List<TpmsReset> data) {
        super(context, names(data));
    }

    /**
     * Must be static to be called inside the super(...) argument; a null list throws here.
     */
    private static List<String> names(List<TpmsReset> data) {
        List<String> names = new ArrayList<>();
        for (TpmsReset reset : data) {
            names.add(DesUtil.decrypt(reset.getName()));
        }
        return names;
    }
}
