/*
 * Shows a loading message that can change while open, and reports a back-press cancel through a
 * small callback.
 */
package com.belbelor.faslinkX2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

/**
 * A loading dialog with a line of text; cancelling it (back) tells the listener.
 */
public class TextLoadingDialog extends Dialog {

    public interface OnCancelListener {
        void onCancel();
    }

    private final TextView mTvText;

    public TextLoadingDialog(Context context, String text) {
        super(context);
        // The content is set in the constructor, so mTvText exists and setText works even before
        // show.
        setContentView(R.layout.dialog_text_loading);
        // Touches outside are ignored, so back is the only way to cancel.
        setCanceledOnTouchOutside(false);
        mTvText = findViewById(R.id.tv_text_loading_dialog);
        mTvText.setText(text);
    }

    public void setText(String text) {
        mTvText.setText(text);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(dialog -> listener.onCancel());
    }
}
