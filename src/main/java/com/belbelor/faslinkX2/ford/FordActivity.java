/*
 * Points the inherited brand-procedure screen at the ford.bin database and its three brands;
 * actStart launches it with the chosen type.
 */
package com.belbelor.faslinkX2.ford;

import android.content.Context;

import com.belbelor.faslinkX2.activity.BrandProcedureActivity;

/**
 * Procedures of the brands in ford.bin; type: 0 Ford, 1 Mazda, 2 Lincoln.
 */
public class FordActivity extends BrandProcedureActivity {

    public static void actStart(Context context, int type) {
        context.startActivity(intent(context, FordActivity.class, type));
    }

    @Override
    protected String getDbName() {
        return "ford.bin";
    }

    @Override
    protected String[] getBrands() {
        // Indexed by type: type 1 picks "Mazda".
        return new String[]{"Ford", "Mazda", "Lincoln"};
    }
}
