/*
 * Shows eleven brand rows; tapping one has FileUtils.initDatabase prepare a raw database resource
 * under a file name, then opens the screen for that make family on success or shows a load-failure
 * toast on failure. onClick turns each view id into a code from 1 to 11, and checkDb maps that
 * code to a resource, a file name and a target screen. Several brands share one database and one
 * target activity and differ only in the integer passed to that activity's actStart. The result
 * arrives through a callback, so the next screen opens only after preparation reports back.
 */
package com.belbelor.faslinkX2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.chevrolet.ChevroletActivity;
import com.belbelor.faslinkX2.ford.FordActivity;
import com.belbelor.faslinkX2.toyota.ToyotaActivity;
import com.belbelor.faslinkX2.utils.FileUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.TitleBar;

/**
 * Description: 指定车系
 */
public class DesignatedCarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so the callback lambdas in checkDb can call runOnUiThread and build
     * intents; it is set in onCreate before any listener is attached.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_designated_car);

        // Must follow setContentView because initView looks up views in the inflated layout;
        // before that the lookups return null and the listener calls there would throw a
        // NullPointerException.
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_specific_car_activity);
        // Both title bar images report to onClick, where the leftImage id finishes the activity.
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);

        LinearLayout fordbtn = (LinearLayout) findViewById(R.id.ll_ford_specific_car_activity);
        LinearLayout toyotabtn = (LinearLayout) findViewById(R.id.ll_toyota_specific_car_activity);
        LinearLayout mazdabtn = (LinearLayout) findViewById(R.id.ll_mazda_specific_car_activity);
        LinearLayout chevroletbtn = (LinearLayout) findViewById(R.id.ll_chevrolet_specific_car_activity);
        LinearLayout opelbtn = (LinearLayout) findViewById(R.id.ll_opel_specific_car_activity);
        LinearLayout lincolnbtn = (LinearLayout) findViewById(R.id.ll_lincoln_specific_car_activity);
        LinearLayout gmcbtn = (LinearLayout) findViewById(R.id.ll_gmc_specific_car_activity);
        LinearLayout mercurybtn = (LinearLayout) findViewById(R.id.ll_mercury_specific_car_activity);
        LinearLayout lexusbtn = (LinearLayout) findViewById(R.id.ll_lexus_specific_car_activity);
        LinearLayout cadillacbtn = (LinearLayout) findViewById(R.id.ll_cadillac_specific_car_activity);
        LinearLayout buickbtn = (LinearLayout) findViewById(R.id.ll_buick_specific_car_activity);

        // All eleven brand rows share this activity as their listener, and onClick tells them
        // apart by view id.
        fordbtn.setOnClickListener(this);
        toyotabtn.setOnClickListener(this);
        mazdabtn.setOnClickListener(this);
        chevroletbtn.setOnClickListener(this);
        opelbtn.setOnClickListener(this);
        lincolnbtn.setOnClickListener(this);
        gmcbtn.setOnClickListener(this);
        mercurybtn.setOnClickListener(this);
        lexusbtn.setOnClickListener(this);
        cadillacbtn.setOnClickListener(this);
        buickbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each brand row becomes a fixed code from 1 to 11; for example the Lexus row gives 9.
        // Those codes mean something only in checkDb, so a new row needs a matching case in both
        // switches.
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.ll_ford_specific_car_activity:
                checkDb(1);
                break;
            case R.id.ll_toyota_specific_car_activity:
                checkDb(2);
                break;
            case R.id.ll_mazda_specific_car_activity:
                checkDb(3);
                break;
            case R.id.ll_chevrolet_specific_car_activity:
                checkDb(4);
                break;
            case R.id.ll_opel_specific_car_activity:
                checkDb(5);
                break;
            case R.id.ll_lincoln_specific_car_activity:
                checkDb(6);
                break;
            case R.id.ll_gmc_specific_car_activity:
                checkDb(7);
                break;
            case R.id.ll_mercury_specific_car_activity:
                checkDb(8);
                break;
            case R.id.ll_lexus_specific_car_activity:
                checkDb(9);
                break;
            case R.id.ll_cadillac_specific_car_activity:
                checkDb(10);
                break;
            case R.id.ll_buick_specific_car_activity:
                checkDb(11);
                break;
            default:
                break;
        }
    }

    /**
     * Each case names a database file and raw resource, hands them to FileUtils.initDatabase, and
     * in the callback either opens the brand's screen or toasts db_load_fail. Only three databases
     * are used: ford.bin serves codes 1, 3 and 6, toyota.bin serves 2, 8 and 9, and chevrolet.bin
     * serves 4, 5, 7, 10 and 11. Codes outside 1 to 11 reach default and do nothing.
     */
    private void checkDb(int code) {
        switch (code) {
            case 1:
                // The callback is wrapped in runOnUiThread so the new activity and the toast start
                // on the main thread, whichever thread delivers success. The Ford screen is opened
                // with 0 as its second argument.
                FileUtils.initDatabase("ford.bin", R.raw.ford, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        FordActivity.actStart(DesignatedCarActivity.this, 0);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 2:
                FileUtils.initDatabase("toyota.bin", R.raw.toyota, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        // Unlike most cases, Toyota itself is started with a plain Intent and no
                        // integer argument.
                        startActivity(new Intent(mActivity, ToyotaActivity.class));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 3:
                // The Mazda row reuses ford.bin and FordActivity and differs from Ford only by
                // passing 1 instead of 0.
                FileUtils.initDatabase("ford.bin", R.raw.ford, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        FordActivity.actStart(DesignatedCarActivity.this, 1);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 4:
                FileUtils.initDatabase("chevrolet.bin", R.raw.chevrolet, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        // Chevrolet, like Toyota, is started with a plain Intent, while the other
                        // chevrolet.bin brands go through ChevroletActivity.actStart with 2, 1, 3
                        // or 4.
                        startActivity(new Intent(mActivity, ChevroletActivity.class));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 5:
                FileUtils.initDatabase("chevrolet.bin", R.raw.chevrolet, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ChevroletActivity.actStart(DesignatedCarActivity.this, 2);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 6:
                // Lincoln shares ford.bin and FordActivity and passes 2.
                FileUtils.initDatabase("ford.bin", R.raw.ford, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        FordActivity.actStart(DesignatedCarActivity.this, 2);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 7:
                FileUtils.initDatabase("chevrolet.bin", R.raw.chevrolet, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ChevroletActivity.actStart(DesignatedCarActivity.this, 1);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 8:
                // Mercury and Lexus both use toyota.bin and ToyotaActivity, passing 2 and 1
                // respectively.
                FileUtils.initDatabase("toyota.bin", R.raw.toyota, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ToyotaActivity.actStart(DesignatedCarActivity.this, 2);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 9:
                FileUtils.initDatabase("toyota.bin", R.raw.toyota, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ToyotaActivity.actStart(DesignatedCarActivity.this, 1);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 10:
                FileUtils.initDatabase("chevrolet.bin", R.raw.chevrolet, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ChevroletActivity.actStart(DesignatedCarActivity.this, 3);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            case 11:
                FileUtils.initDatabase("chevrolet.bin", R.raw.chevrolet, success -> mActivity.runOnUiThread(() -> {
                    if (success) {
                        ChevroletActivity.actStart(DesignatedCarActivity.this, 4);
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                    }
                }));
                break;
            default:
                break;
        }
    }
}
