/*
 * Displays a bundled PDF help document in a vertically scrolling viewer under a title bar whose
 * left image closes the screen; getLayoutId supplies the layout, and both @BindView fields must be
 * bound before initView uses them.
 */
package com.belbelor.faslinkX2.activity;

import android.view.View;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.view.TitleBar;

public class ConnectHelpActivity extends BaseBindViewActivity implements View.OnClickListener {
    @BindView(R.id.title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.pdf_viewer)
    PDFView mPdfView;

    @Override
    protected void initView() {
        mTitleBar.leftImage.setOnClickListener(this);
        // Loads the asset starting at page 0, with annotations rendered and 10 units of spacing
        // between pages.
        mPdfView.fromAsset("vci_connect_help_en.pdf")
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_help;
    }
}
