/*
 * Shows a text page built from a string resource with the app's name filled in. It closes when the
 * left title-bar image is tapped, and it has no other actions.
 */
package com.belbelor.faslinkX2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.Utils;
import com.belbelor.faslinkX2.view.TitleBar;

public class CompanyProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyprofile);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_companyprofile_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        // The name returned by Utils.getAppName is passed as the format argument of
        // R.string.company_profile_detail, so it fills the resource's placeholder.
        mTvContent.setText(getResources().getString(R.string.company_profile_detail, Utils.getAppName(this)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }
}
