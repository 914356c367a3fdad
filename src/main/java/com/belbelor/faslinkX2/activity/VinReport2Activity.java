package com.belbelor.faslinkX2.activity;

import android.app.Activity;
import android.content.Intent;

import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;

import java.util.ArrayList;
import java.util.List;

/**
 * The VINs of the saved vehicle reports, newest first; a tap returns the VIN as the "vin" extra
 * (the screen is VinReportActivity's).
 */
public class VinReport2Activity extends VinReportActivity {

    public static void actStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VinReport2Activity.class), requestCode);
    }

    @Override
    protected List<String> getVins() {
        List<String> vins = new ArrayList<>();
        for (VehicleReport report : VehicleReportService.instance().getVehicleReportList()) {
            vins.add(report.getVin());
        }
        return vins;
    }
}
