package com.belbelor.faslinkX2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The VINs of the saved scan reports, newest first; a tap returns the VIN to the caller as the
 * "vin" extra. VinReport2Activity is the same screen over the saved vehicle reports.
 */
public class VinReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<String> mVins;

    public static void actStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VinReportActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_report);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_vin_report_activity);
        titleBar.leftImage.setOnClickListener(this);
        // Each VIN once, at its newest report; reports without a VIN ("null") are left out.
        mVins = new ArrayList<>();
        for (String vin : getVins()) {
            if (!TextUtils.isEmpty(vin) && !vin.equals("null") && !mVins.contains(vin)) {
                mVins.add(vin);
            }
        }
        ListView lv = findViewById(R.id.lv_vin_report_activity);
        lv.setEmptyView(findViewById(R.id.tv_empty_vin_report_activity));
        lv.setAdapter(new ArrayAdapter<>(this, R.layout.item_vin_report, mVins));
        lv.setOnItemClickListener(this);
    }

    /**
     * The VINs of the saved reports, newest first.
     */
    protected List<String> getVins() {
        List<String> vins = new ArrayList<>();
        for (ScanReport report : ScanReportService.instance().getScanReportList()) {
            vins.add(report.getVin());
        }
        return vins;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("vin", mVins.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            finish();
        }
    }
}
