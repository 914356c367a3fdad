/*
 * Shows a three-page swipeable guide with a page indicator, choosing the Chinese or the English
 * image set from the saved language; startMainActivity records in shared preferences that the
 * guide has been seen, then opens MainActivity.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.GuideAdapter;
import com.belbelor.faslinkX2.utils.LanguageHelper;
import com.belbelor.faslinkX2.view.PageIndicatorView;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    public static final String SP_FILE = "MyGuide";
    /**
     * English images by default; onCreate swaps in the other set before initView hands the array
     * to the adapter.
     */
    private int[] guideImg = {R.mipmap.bluetooth_contect_1_en,
            R.mipmap.bluetooth_contect_2_en,
            R.mipmap.bluetooth_contect_3_en};
    private ViewPager viewPager;
    private PageIndicatorView pageIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_guide);

        // Lowercased so codes such as zh-rCN or zh-rTW match on cn or tw.
        String language = LanguageHelper.getLanguage(this).toLowerCase();
        if (language.contains("cn") || language.contains("tw")) {
            guideImg = new int[]{R.mipmap.bluetooth_contect_1,
                    R.mipmap.bluetooth_contect_2,
                    R.mipmap.bluetooth_contect_3};

        }
        initView();
    }

    @Override
    protected int getBarColor() {
        return R.color.deep_main_color;
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);
        pageIndicatorView = findViewById(R.id.indicator);
        // The indicator count is fixed at 3, which matches both image arrays.
        pageIndicatorView.initIndicator(3);
        GuideAdapter adapter = new GuideAdapter(this, guideImg);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        pagerChangeListener();
    }

    private void pagerChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted indicator in step with swipes.
                pageIndicatorView.setSelectedPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void startMainActivity() {
        // saveFirst runs first so isFirst is already false when MainActivity starts; finish then
        // removes the guide from the back stack.
        saveFirst();
        Intent i = new Intent(GuideActivity.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        finish();
    }

    /**
     * 表明已经开过了,不是第一次了
     */
    public void saveFirst() {
        SharedPreferences sp = this.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under isFirst in the MyGuide file; apply writes to disk asynchronously.
        editor.putBoolean("isFirst", false);
        editor.apply();
    }
}
