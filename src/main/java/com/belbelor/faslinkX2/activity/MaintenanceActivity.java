/*
 * Lists six maintenance functions. On a tap it opens the matching screen once
 * FileUtils.initDatabase has installed that screen's bundled raw database. A progress dialog is
 * shown before the install and dismissed in the callback on the UI thread, which then either
 * starts the target activity or shows a load-failure toast. The row position is shifted by one
 * into checkDb's case numbers, so the order of the two arrays, the adapter rows and the switch
 * cases must stay in step.
 */
package com.belbelor.faslinkX2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.MaintenanceAdapter;
import com.belbelor.faslinkX2.utils.FileUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.TitleBar;

/**
 * Maintenance menu. Each row but the designated car (whose screen prepares its own) copies its
 * bundled database into place before opening the matching screen.
 */
public class MaintenanceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Held so the anonymous callbacks can use the activity as a Context and call runOnUiThread on
     * it.
     */
    private Activity mActivity;
    /**
     * Parallel to textIds: entry i supplies the icon and label for row i, and row i maps to
     * checkDb case i + 1.
     */
    private int[] imgIds = new int[]{R.mipmap.maintenance_service_light_reset, R.mipmap.maintenance_tpms_reset,
            R.mipmap.maintenance_service_oil_reset, R.mipmap.maintenance_brake_reset, R.mipmap.maintenance_key_programming,
            R.mipmap.maintenance_designated_car};
    private int[] textIds = new int[]{R.string.light_reset, R.string.tpms_reset, R.string.oil_reset, R.string.brake_reset, R.string.key_programming,
            R.string.designated_car};
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_maintenance);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.titlebar_maintenance_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);

        mListView = findViewById(R.id.list_view);
        MaintenanceAdapter adapter = new MaintenanceAdapter(this, textIds, imgIds);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                finish();
                break;
        }
    }

    private void checkDb(final int position) {
        // The dialog is shown before any case runs, so every branch must dismiss it, either in its
        // callback or directly as case 6 does.
        showDialog();
        // Cases 1 and 2 install the same tpmsreset.bin, because the light-reset and TPMS-reset
        // screens both read that file; 3 is oil, 4 brake, 5 key programming and 6 designated car.
        switch (position) {
            case 1:
            case 2:
                FileUtils.initDatabase("tpmsreset.bin", R.raw.tpmsreset, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        // onResult may arrive on another thread, so dismissing the dialog and
                        // starting the activity are posted to the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (success) {
                                    if (position == 1) {
                                        // Parent id 1 becomes the parentid filter for the first
                                        // level of rows that LightResetActivity lists.
                                        LightResetActivity.actStart(mActivity, 1, getString(R.string.light_reset));
                                    } else {
                                        TpmsResetActivity.actStart(mActivity, 1, getString(R.string.tpms_reset));
                                    }
                                } else {
                                    // On failure no screen opens; the user stays on this menu and
                                    // can tap the row again to retry the install.
                                    ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                                }
                            }
                        });
                    }
                });
                break;
            case 3:
                FileUtils.initDatabase("oilreset.bin", R.raw.oilreset, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (success) {
                                    OilResetActivity.actStart(mActivity, "", "", 1);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                                }
                            }
                        });
                    }
                });
                break;
            case 4:
                FileUtils.initDatabase("brake.bin", R.raw.brake, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (success) {
                                    BrakeActivity.actStart(mActivity, "", 1);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                                }
                            }
                        });
                    }
                });
                break;
            case 5:
                FileUtils.initDatabase("key.bin", R.raw.key, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (success) {
                                    KeyActivity.actStart(mActivity, "", "", 1);
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.db_load_fail));
                                }
                            }
                        });
                    }
                });
                break;
            case 6:
                // DesignatedCarActivity prepares its own databases.
                dismissDialog();
                startActivity(new Intent(mActivity, DesignatedCarActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Shifts the zero-based row into checkDb's numbering, so position 0 (light reset) becomes
        // case 1 and position 5 (designated car) becomes case 6.
        checkDb(position + 1);
    }
}
