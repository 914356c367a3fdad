package com.belbelor.faslinkX2.dialog;

import android.content.Context;

import java.util.Calendar;

/**
 * Picks a model year, from 1996 (the first OBD-II year) to next year, this year at first; confirm
 * hands it to the listener (NumPickerDialog.onConfirmClickListener).
 */
public class YearDialog extends NumPickerDialog {
    private static final int FIRST_YEAR = 1996;

    public YearDialog(Context context, onConfirmClickListener listener) {
        super(context, listener);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[thisYear + 1 - FIRST_YEAR + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(FIRST_YEAR + i);
        }
        setData(String.valueOf(thisYear), years);
    }
}
