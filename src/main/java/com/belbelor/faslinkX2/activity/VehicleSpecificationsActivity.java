/*
 * Shows a vehicle's specification rows. actStart packs the list and the VIN into the intent;
 * onCreate sets the layout, and initView reads both extras back to fill a title line and a
 * two-column list. The back arrow in the title bar closes the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The vehicle's configuration, one label and value a row, under the VIN it was looked up for.
 */
public class VehicleSpecificationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The list goes in as the "info" extra (VininfoBean is Parcelable), the VIN as "vin".
     */
    public static void actStart(Context context, List<VinInfoResponse.VininfoBean> info, String vin) {
        Intent intent = new Intent(context, VehicleSpecificationsActivity.class);
        // The cast needs the caller's list to be an ArrayList at run time, or it throws
        // ClassCastException here, before the screen starts.
        intent.putParcelableArrayListExtra("info", (ArrayList<? extends Parcelable>) info);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_specifications);
        // initView must run after setContentView, since each findViewById looks in the layout just
        // set.
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_vehicle_specifications_activity);
        titleBar.leftImage.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_vin_vehicle_specifications_activity)).setText(getIntent().getStringExtra("vin"));
        // A missing extra yields null, and the check below then leaves the list empty instead of
        // failing.
        List<VinInfoResponse.VininfoBean> info = getIntent().getParcelableArrayListExtra("info");
        List<Map<String, String>> rows = new ArrayList<>();
        if (info != null) {
            for (VinInfoResponse.VininfoBean bean : info) {
                // Each bean becomes one map whose keys "label" and "value" are the names
                // SimpleAdapter is told to read below.
                Map<String, String> row = new HashMap<>();
                row.put("label", bean.getLabel());
                row.put("value", bean.getValue());
                rows.add(row);
            }
        }
        ListView lv = findViewById(R.id.lv_vehicle_specifications_activity);
        // SimpleAdapter pairs the keys and view ids by position, so "label" fills the label
        // TextView and "value" fills the value TextView of each item row.
        lv.setAdapter(new SimpleAdapter(this, rows, R.layout.item_vehicle_specifications,
                new String[]{"label", "value"}, new int[]{R.id.tv_label_item_vehicle_specifications, R.id.tv_value_item_vehicle_specifications}));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            finish();
        }
    }
}
