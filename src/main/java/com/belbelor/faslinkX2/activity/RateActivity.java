/*
 * Shows a single prompt asking the user to rate the app, with the app's name filled in. Tapping
 * the prompt hands a fixed web address to the system with ACTION_VIEW, and the left title image
 * closes the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.Utils;
import com.belbelor.faslinkX2.view.TitleBar;

public class RateActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        initView();
    }

    private void initView(){
        mTvRate = findViewById(R.id.tv_rate_activity);
        mTvRate.setOnClickListener(this);
        String rate = getResources().getString(R.string.rate_faslink_now);
        // The rate string is a format pattern, and the app name fills its placeholder.
        mTvRate.setText(String.format(rate, Utils.getAppName(this)));
        TitleBar titleBar = findViewById(R.id.title_rate_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImage:
                finish();
                break;
            case R.id.tv_rate_activity:
                Uri uri = Uri.parse("https://www.vendor.example");
                // ACTION_VIEW lets the system pick an app that can show the address, usually a
                // browser.
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
                break;
        }
    }
}
