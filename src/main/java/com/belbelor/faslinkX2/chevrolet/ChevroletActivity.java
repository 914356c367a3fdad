package com.belbelor.faslinkX2.chevrolet;

import android.content.Context;

import com.belbelor.faslinkX2.activity.BrandProcedureActivity;

/**
 * Procedures of the brands in chevrolet.bin; type: none or 0 Chevrolet, 1 GMC, 2 Opel, 3 Cadillac, 4 Buick.
 */
public class ChevroletActivity extends BrandProcedureActivity {

    public static void actStart(Context context, int type) {
        context.startActivity(intent(context, ChevroletActivity.class, type));
    }

    @Override
    protected String getDbName() {
        return "chevrolet.bin";
    }

    @Override
    protected String[] getBrands() {
        return new String[]{"Chevrolet", "GMC", "Opel", "Cadillac", "Buick"};
    }
}
