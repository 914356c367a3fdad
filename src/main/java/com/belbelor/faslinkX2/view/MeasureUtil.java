package com.belbelor.faslinkX2.view;

import android.content.Context;

/**
 * Converts dp to pixels for the current display.
 */
public class MeasureUtil {

    public static int dipToPix(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
