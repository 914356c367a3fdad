package com.belbelor.faslinkX2.dialog;

import android.content.Context;

import com.belbelor.faslinkX2.R;

/**
 * Picks the vehicle for the screens' model field (which holds the make that the VIN look-up
 * gives) from R.array.vehicle_models; confirm hands it to the listener
 * (NumPickerDialog.onConfirmClickListener).
 */
public class ModelDialog extends NumPickerDialog {

    public ModelDialog(Context context, onConfirmClickListener listener) {
        super(context, listener);
        setData(null, context.getResources().getStringArray(R.array.vehicle_models));
    }
}
