/*
 * Lists the target languages as single-choice rows and returns the language code of the checked
 * row. NAMES and CODES are parallel arrays: the row at index i shows NAMES[i] and confirms
 * CODES[i], so both arrays must keep the same order and length.
 */
package com.belbelor.faslinkX2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belbelor.faslinkX2.R;

/**
 * Chooses the language to translate into; confirm hands its code to the listener.
 */
public class TranslateDialog extends Dialog implements View.OnClickListener {

    public interface onConfirmClickListener {
        void onConfirmClick(String to);
    }

    private static final int[] NAMES = {R.string.language_english, R.string.language_chinese,
            R.string.language_chinese_traditional, R.string.language_french, R.string.language_german,
            R.string.language_italian, R.string.language_japanese, R.string.language_kr,
            R.string.language_portuguese, R.string.language_russian, R.string.language_spanish};
    /**
     * Position 2, shown as language_chinese_traditional, confirms "zh-TW".
     */
    private static final String[] CODES = {"en", "zh-CN", "zh-TW", "fr", "de", "it", "ja", "ko", "pt", "ru", "es"};

    private final onConfirmClickListener mListener;
    private ListView mLv;

    public TranslateDialog(Context context, onConfirmClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_translate);
        // One name for each string id, in NAMES order.
        String[] names = new String[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            // Resolved through the dialog's context, so the names follow that context's locale.
            names[i] = getContext().getString(NAMES[i]);
        }
        mLv = findViewById(R.id.lv_translate_dialog);
        mLv.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        mLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking row 0 first means confirm finds a checked row, English, even when the user taps
        // none.
        mLv.setItemChecked(0, true);
        findViewById(R.id.tv_confirm_translate_dialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        mListener.onConfirmClick(CODES[mLv.getCheckedItemPosition()]);
    }
}
