/*
 * Opens one page in an embedded WebView. actStart puts the address in the intent, and initView
 * reads it back and loads it once the layout is set. JavaScript is on, and the title bar's back
 * arrow ends the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.view.TitleBar;

/**
 * Shows one web page, given as the "url" extra.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public static void actStart(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_webview_activity);
        titleBar.leftImage.setOnClickListener(this);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links the page follows load in this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            finish();
        }
    }
}
