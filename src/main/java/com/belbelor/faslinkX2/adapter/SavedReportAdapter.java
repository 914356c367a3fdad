/*
 * Shows saved reports in three fixed groups: scans at 0, live data at 1 and vehicle reports at 2.
 * The constructor copies the given lists and puts a sample scan report, parsed from a JSON
 * literal, at the front of the scan list. In edit mode each child shows a checkbox that writes
 * into its report's check flag. deleteSelected and allSelect then act on those flags across all
 * three lists and redraw the list. Group rows are tagged -1 and child rows are tagged with their
 * child index, which tells the two kinds apart.
 */
package com.belbelor.faslinkX2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.utils.db.LiveDataReportService;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavedReportAdapter extends BaseExpandableListAdapter {
    private List<ScanReport> mScanList;
    private List<LiveDataReport> mLiveDataList;
    private List<VehicleReport> mVehicleList;
    private Context mContext;
    private SimpleDateFormat mFormat;
    /**
     * Controls whether child rows show their checkbox. It starts false.
     */
    private boolean isEditMode;


    public SavedReportAdapter(Context context, List<ScanReport> scanList, List<LiveDataReport> liveDataList, List<VehicleReport> vehicleReportList) {
        mContext = context;
        mScanList = new ArrayList<>();
        mLiveDataList = new ArrayList<>();
        mVehicleList = new ArrayList<>();
        // The adapter works on its own lists, so removals in deleteSelected do not change the
        // caller's lists.
        mScanList.addAll(new ArrayList<>(scanList));
        mLiveDataList.addAll(new ArrayList<>(liveDataList));
        mVehicleList.addAll(new ArrayList<>(vehicleReportList));
        // The sample report is always inserted at index 0, so real scans start at child index 1.
        // Its id is -1.
        mScanList.add(0, new Gson().fromJson("{\"confirmCode\":\"[]\",\"id\":-1,\"make\":\"Sample Report\",\"model\":\"null\",\"pendingCode\":\"[{\\\"code\\\":\\\"P0115\\\",\\\"explain\\\":\\\"Low engine coolant level\\\\nFaulty Engine Coolant Temperature (ECT) sensor\\\\nFaulty engine coolant thermostat\\\\nEngine Coolant Temperature (ECT) sensor harness is open or shorted\\\\nEngine Coolant Temperature (ECT) sensor circuit poor electrical connection\\\"},{\\\"code\\\":\\\"P0118\\\",\\\"explain\\\":\\\"Low engine coolant level\\\\nFaulty Engine Coolant Temperature (ECT) sensor\\\\nFaulty engine coolant thermostat\\\\nEngine Coolant Temperature (ECT) sensor harness is open or shorted\\\\nEngine Coolant Temperature (ECT) sensor electrical circuit poor connection\\\"},{\\\"code\\\":\\\"P0203\\\",\\\"explain\\\":\\\"Faulty fuel injector 3\\\\nFuel Injector 3 harness is open or shorted\\\\nFuel injector 3 circuit poor electrical connection\\\"},{\\\"code\\\":\\\"P0258\\\",\\\"explain\\\":\\\"NA\\\"}]\",\"time\":1523928070679,\"vin\":\"Sample Report\",\"year\":\"\"}", ScanReport.class));
        // Formats report times as year/month/day and 24-hour time in the default locale.
        mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        isEditMode = false;
    }

    @Override
    public int getGroupCount() {
        // Always three groups, even when some lists are empty.
        return 3;
    }

    @Override
    public int getChildrenCount(int i) {
        // Group 0 maps to scans, 1 to live data, and any other index to vehicle reports.
        if (i == 0) {
            return mScanList.size();
        } else if (i == 1) {
            return mLiveDataList.size();
        } else {
            return mVehicleList.size();
        }
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        if (i == 0) {
            return mScanList.get(i1);
        } else if (i == 1) {
            return mLiveDataList.get(i1);
        } else if (i == 2) {
            return mVehicleList.get(i1);
        }
        // Returns null for any group index other than 0, 1 or 2.
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // Redraws the list so visible rows are bound again with the checkbox shown or hidden.
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.recalls_parent, null);
        }
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_show);
        if (i == 0) {
            name.setText(R.string.saved_scans);
        } else if (i == 1) {
            name.setText(R.string.saved_live_data);
        } else {
            name.setText(R.string.saved_reports);
        }
        iv.setSelected(b);
        // -1 marks a group row, while child rows carry their child index of 0 or more.
        view.setTag(-1);
        return view;
    }

    public void deleteSelected() {
        // Checked items are collected first and removed after each loop, because removing from a
        // list during its for-each loop throws ConcurrentModificationException.
        List<Object> list = new ArrayList<>();
        for (VehicleReport vehicleReport : mVehicleList) {
            if (vehicleReport.isCheck()) {
                // Each checked report is deleted from its storage service as well as from the list
                // shown.
                VehicleReportService.instance().delete(vehicleReport);
                list.add(vehicleReport);
            }
        }
        mVehicleList.removeAll(list);
        // The same collection is cleared and reused for the next list.
        list.clear();

        for (ScanReport scanReport : mScanList) {
            if (scanReport.isCheck()) {
                list.add(scanReport);
                ScanReportService.instance().delete(scanReport);
            }
        }
        mScanList.removeAll(list);
        list.clear();

        for (LiveDataReport liveDataReport : mLiveDataList) {
            if (liveDataReport.isCheck()) {
                list.add(liveDataReport);
                LiveDataReportService.instance().delete(liveDataReport);
            }
        }
        mLiveDataList.removeAll(list);

        notifyDataSetChanged();
    }

    /**
     * Sets or clears the check flag on every report in all three lists, including the sample scan,
     * then redraws the list.
     */
    public void allSelect(boolean isCheck) {
        for (ScanReport scanReport : mScanList) {
            scanReport.setCheck(isCheck);
        }
        for (VehicleReport vehicleReport : mVehicleList) {
            vehicleReport.setCheck(isCheck);
        }
        for (LiveDataReport liveDataReport : mLiveDataList) {
            liveDataReport.setCheck(isCheck);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflating with the parent and attachToRoot false keeps the layout params from the
            // XML.
            view = LayoutInflater.from(mContext).inflate(R.layout.recalls_child, viewGroup,false);
        }
        TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
        TextView valueTv = (TextView) view.findViewById(R.id.tv_value);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_checkbox);
        // Visibility is set on each bind because a recycled row may come from the other mode.
        if (isEditMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        if (i == 0) {
            iv.setImageResource(R.mipmap.btn_sm_return);
            final ScanReport scanReport = mScanList.get(i1);
            nameTv.setText(scanReport.getYear() + " " + scanReport.getMake());
            // Scan and live data times are passed straight to format, while vehicle report times
            // are wrapped in a Date first.
            valueTv.setText(mFormat.format(scanReport.getTime()) + "-" + scanReport.getVin());
            checkBox.setChecked(scanReport.isCheck());
            // A new listener is set on every bind, replacing the one from a recycled row, so the
            // checkbox always writes to the report now shown.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox1 = (CheckBox) v;
                    // Reads the state from the clicked view. The other groups read it through the
                    // captured checkBox, which is the same view.
                    scanReport.setCheck(checkBox1.isChecked());
                }
            });
        } else if (i == 1) {
            iv.setImageResource(R.mipmap.btn_share);
            final LiveDataReport liveDataReport = mLiveDataList.get(i1);
            nameTv.setText(liveDataReport.getYear() + " " + liveDataReport.getMake());
            valueTv.setText(mFormat.format(liveDataReport.getTime()) + "-" + liveDataReport.getVin());
            checkBox.setChecked(liveDataReport.isCheck());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveDataReport.setCheck(checkBox.isChecked());
                }
            });
        } else {
            iv.setImageResource(R.mipmap.btn_sm_return);
            final VehicleReport vehicleReport = mVehicleList.get(i1);
            nameTv.setText(vehicleReport.getYear() + " " + vehicleReport.getMake());
            valueTv.setText(mFormat.format(new Date(vehicleReport.getTime())) + "-" + vehicleReport.getVin());
            checkBox.setChecked(vehicleReport.isCheck());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vehicleReport.setCheck(checkBox.isChecked());
                }
            });
        }
        // The child index as a tag, distinct from the -1 on group rows.
        view.setTag(i1);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }



}
