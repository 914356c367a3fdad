package com.belbelor.faslinkX2.toyota;

import android.content.Context;

import com.belbelor.faslinkX2.activity.BrandProcedureActivity;

/**
 * Procedures of the brands in toyota.bin; type: none or 0 Toyota, 1 Lexus, 2 Mercury.
 */
public class ToyotaActivity extends BrandProcedureActivity {

    public static void actStart(Context context, int type) {
        context.startActivity(intent(context, ToyotaActivity.class, type));
    }

    @Override
    protected String getDbName() {
        return "toyota.bin";
    }

    @Override
    protected String[] getBrands() {
        return new String[]{"Toyota", "Lexus", "Mercury"};
    }
}
