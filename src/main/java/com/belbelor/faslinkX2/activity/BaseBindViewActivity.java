package com.belbelor.faslinkX2.activity;

import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * A screen whose views are bound by ButterKnife before initView runs.
 */
public abstract class BaseBindViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
