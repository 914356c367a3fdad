/*
 * Shows a titled block of text passed in through the intent, and can replace it with a
 * translation. actStart packs the title, content and a type constant into the intent; only the
 * title and content are read here. The title bar's right button opens a translation dialog. The
 * text chosen there is passed to TranslateUtil together with the stored content, and the callback
 * swaps the displayed text and closes the progress dialog.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.dialog.TranslateDialog;
import com.belbelor.faslinkX2.utils.translate.TranslateCallback;
import com.belbelor.faslinkX2.utils.translate.TranslateUtil;
import com.belbelor.faslinkX2.view.TitleBar;

public class TextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Type values callers pass as the "type" extra. For example, TpmsResetActivity passes
     * TYPE_TPMS_RESET.
     */
    public static final int TYPE_LIGHT_RESET = 1;
    public static final int TYPE_OIL_RESET = 2;
    public static final int TYPE_TPMS_RESET = 3;
    public static final int TYPE_BRAKE_RESET = 4;
    public static final int TYPE_KEY_PROGRAMMING = 5;

    private TextView mTvContent;
    /**
     * Original text from the intent. Every translation starts from this value rather than from
     * what is currently shown, so repeated translations do not build on each other.
     */
    private String mContent;

    public static void actStart(Context context, String title, String content, int type) {
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.titlebar_text_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        mTvContent = findViewById(R.id.tv_content_text_Activity);

        String title = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");
        titleBar.titleText.setText(title);
        mTvContent.setText(mContent);
    }

    /**
     * The progress dialog opened in onClick is dismissed only when this callback fires.
     */
    private void googleTranslate(String s) {
        TranslateCallback callback = new TranslateCallback() {
            @Override
            public void onTranslateDone(String result) {
                dismissDialog();
                mTvContent.setText(result);
            }
        };
        TranslateUtil tw = new TranslateUtil();
        // The first argument is the literal "en", followed by the dialog's text and then the
        // original content.
        tw.translate(this, "en", s, mContent, callback);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.rightImage:
                new TranslateDialog(this, new TranslateDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String text) {
                        showDialog();
                        googleTranslate(text);
                    }
                }).show();
                break;

        }
    }
}
