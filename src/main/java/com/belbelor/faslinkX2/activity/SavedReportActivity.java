/*
 * Lists saved scan, live-data and vehicle reports, loaded from three database services, in one
 * expandable list. Long-pressing a row switches the adapter into edit mode, where rows can be
 * selected one by one or all at once through the select-all box, then deleted or edit mode
 * cancelled. Tapping a child opens a vehicle report or a saved scan in its own screen. A live-data
 * report is instead written to a CSV file and handed to a share chooser.
 */
package com.belbelor.faslinkX2.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbelor.faslinkX2.Bean.LiveReportBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.SavedReportAdapter;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.db.LiveDataReportService;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class SavedReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SavedReportActivity.class.getSimpleName();
    /**
     * Computed once when the class loads; the same folder is used by the PDF export in
     * RepairReportActivity.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
    private ExpandableListView mLv;
    private SavedReportAdapter mAdapter;
    private ImageButton mIbEditCancel, mIbEditDelete;
    private View mEditView;
    private CheckBox mAllCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_report);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_saved_report_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        mLv = (ExpandableListView) findViewById(R.id.lv_saved_report_activity);
        mLv.setOnItemLongClickListener(this);
        mLv.setOnChildClickListener(this);
        // The adapter gets the three report lists as read at creation time; they are not reloaded
        // while the screen stays open.
        mAdapter = new SavedReportAdapter(SavedReportActivity.this, ScanReportService.instance().getScanReportList(), LiveDataReportService.instance().getLiveDataReportList(), VehicleReportService.instance().getVehicleReportList());
        mLv.setAdapter(mAdapter);

        getPermission(1, Manifest.permission.ACCESS_COARSE_LOCATION);


        mAllCheckBox = findViewById(R.id.cb_select_all);
        mAllCheckBox.setOnCheckedChangeListener(this);
        mIbEditCancel = findViewById(R.id.btn_cancel);
        mIbEditCancel.setOnClickListener(this);
        mIbEditDelete = findViewById(R.id.btn_delete);
        mIbEditDelete.setOnClickListener(this);
        mEditView = findViewById(R.id.rl_edit_mode_view);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.btn_cancel:
                cancelEditMode();
                break;
            case R.id.btn_delete:
                // Deletion goes through the adapter, then edit mode is left so the selection bar
                // hides.
                mAdapter.deleteSelected();
                cancelEditMode();
                break;
        }
    }

    private void cancelEditMode() {
        mAdapter.setEditMode(false);
        mEditView.setVisibility(View.GONE);
    }

    private void showEditMode() {
        mAdapter.setEditMode(true);
        mEditView.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's tag on the row view decides the reaction: -1 consumes the long press
        // without entering edit mode, and any other value enters it.
        int tag = (int) view.getTag();
        LogUtil.i(TAG, "获取的TAG" + view.getTag());
        if (tag == -1) {
            return true;
        }
        showEditMode();
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child's type picks the action; returning false leaves the click unconsumed.
        Object child = mAdapter.getChild(groupPosition, childPosition);
        if (child instanceof VehicleReport) {
            ShowSavedReportActivity.actStart(mContext, ((VehicleReport) child).getId());
        } else if (child instanceof LiveDataReport) {
            shareLiveData((LiveDataReport) child);
        } else if (child instanceof ScanReport) {
            SavedScansActivity.actStart(mContext, ((ScanReport) child).getId());
        }
        return false;
    }

    /**
     * Builds a CSV from the report's JSON: a title line, the save time, a header row of name(unit)
     * columns, then one row per sample.
     */
    private void shareLiveData(LiveDataReport liveDataReport) {
        String live = liveDataReport.getLive();
        Gson gson = new Gson();
        List<LiveReportBean> liveReportBeans = gson.fromJson(live, new TypeToken<List<LiveReportBean>>() {
        }.getType());
        StringBuffer sb = new StringBuffer();
        sb.append("FasLink X Data Log\n");
        Date date = new Date(liveDataReport.getTime());
        // The Date getters are offset: getYear counts from 1900 and getMonth from 0, hence the
        // additions, e.g. getMonth 0 prints 1.
        sb.append((date.getYear() + 1900) + "年" + (date.getMonth() + 1) + "月" + date.getDate() + "日" + " " + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds());
        sb.append("\n");
        int size = liveReportBeans.size();
        // The first column is elapsed time, followed by one column per data item in JSON order.
        sb.append("Time(s)");
        for (int i = 0; i < size; i++) {
            LiveReportBean bean = liveReportBeans.get(i);
            sb.append(",");
            sb.append(bean.getName());
            sb.append("(");
            sb.append(bean.getUnit());
            sb.append(")");
        }
        sb.append("\n");
        // The row count comes from the last item's point list, and each row reads index i from
        // every item's list; newlines inside a value become spaces so a value stays on one CSV
        // line.
        if (liveReportBeans.get(size - 1).getPoints() != null) {
            int size1 = liveReportBeans.get(size - 1).getPoints().size();
            for (int i = 0; i < size1; i++) {
                // one sample every 0.4 s
                sb.append(i * 4 / 10.0);
                for (int j = 0; j < size; j++) {
                    String point = liveReportBeans.get(j).getPoints().get(i).replace("\n", " ");
                    sb.append(",");
                    sb.append(point);
                }
                sb.append("\n");

            }
        }

        String path = PATH;
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        // One file per VIN; FileOutputStream truncates, so exporting the same VIN again replaces
        // the earlier file.
        String filename = "bddatalog-" + liveDataReport.getVin() + ".csv";
        try {
            File f = new File(path, filename);
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(sb.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            // A file that could not be written is not shared.
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.pdf_save_fail);
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/comma-separated-values");
        // Rebuilds the same path that was just written, then grants the receiving app read access
        // to its Uri.
        File file = new File(PATH + "/" + filename);
        Uri uriForFile = CommUtils.getUriForFile(mContext, file);
        share.putExtra(Intent.EXTRA_STREAM, uriForFile);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(share, "share"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The select-all box forwards its state to the adapter, which marks or clears every row.
        mAdapter.allSelect(isChecked);
    }
}
