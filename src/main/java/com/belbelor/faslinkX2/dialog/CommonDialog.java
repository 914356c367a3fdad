/*
 * Shows a message with a confirm and a cancel button, laid out from dialog_common. The button text
 * and the cancel button's visibility can be set before or after the dialog is shown: the setters
 * store the values and updateButtons applies them once the views exist. A click on either button
 * dismisses the dialog and then tells the listener whether confirm was pressed.
 */
package com.belbelor.faslinkX2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;

/**
 * A message with confirm and cancel buttons; the listener hears which one closed it.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    public interface ClickListener {
        void onClick(boolean confirm);
    }

    private final String mMessage;
    private ClickListener mClickListener;
    private String mConfirmText;
    /**
     * Cancel shows unless setText or hideButton turns it off.
     */
    private boolean mShowCancel = true;
    private TextView mTvConfirm;
    private TextView mTvCancel;

    public CommonDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ((TextView) findViewById(R.id.tv_message_common_dialog)).setText(mMessage);
        mTvConfirm = findViewById(R.id.tv_confirm_common_dialog);
        mTvCancel = findViewById(R.id.tv_cancel_common_dialog);
        mTvConfirm.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        // Applies any text or visibility that was set before the views existed.
        updateButtons();
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Sets the confirm button's text, and whether the cancel button shows beside it.
     */
    public void setText(String confirmText, boolean showCancel) {
        mConfirmText = confirmText;
        mShowCancel = showCancel;
        updateButtons();
    }

    /**
     * Leaves only the confirm button, which closes the message.
     */
    public void hideButton() {
        mShowCancel = false;
        updateButtons();
    }

    private void updateButtons() {
        // Before onCreate the views are null; the stored values wait until onCreate applies them.
        if (mTvConfirm == null) return;
        // A null text keeps the layout's own confirm label.
        if (mConfirmText != null) mTvConfirm.setText(mConfirmText);
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        mTvCancel.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying; with no listener set, a click only closes the dialog.
        dismiss();
        if (mClickListener != null) {
            // Any view other than confirm counts as cancel and gives false.
            mClickListener.onClick(v.getId() == R.id.tv_confirm_common_dialog);
        }
    }
}
