/*
 * Shows a wheel of string choices and returns the picked one through a callback. Callers, such as
 * ModelDialog and YearDialog, call setData before the dialog is shown, because onCreate builds the
 * wheel from mData and mNum. Confirm closes the dialog, then passes on the string at the wheel's
 * index.
 */
package com.belbelor.faslinkX2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.belbelor.faslinkX2.R;

import java.util.Arrays;

/**
 * Picks one of the given characters; confirm hands it to the listener.
 */
public class NumPickerDialog extends Dialog implements View.OnClickListener {

    public interface onConfirmClickListener {
        void onConfirmClick(String num1);
    }

    private final onConfirmClickListener mListener;
    private String[] mData;
    private String mNum;
    private NumberPicker mPicker;

    public NumPickerDialog(Context context, onConfirmClickListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * The choices, and the one picked at first (the first choice when it is not among them).
     */
    public void setData(String num, String[] data) {
        mNum = num;
        mData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_num_picker);
        mPicker = findViewById(R.id.np_num_picker_dialog);
        mPicker.setDisplayedValues(mData);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(mData.length - 1);
        // indexOf gives -1 for a null or unknown mNum, so max pins it to 0: with {"A","B","C"} and
        // "B" the wheel starts at 1, and with null it starts at 0.
        mPicker.setValue(Math.max(0, Arrays.asList(mData).indexOf(mNum)));
        findViewById(R.id.tv_confirm_num_picker_dialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mListener.onConfirmClick(mData[mPicker.getValue()]);
    }
}
