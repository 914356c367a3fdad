/*
 * Builds a five-character trouble code from five tappable characters, opens RepairReportActivity
 * with it, and keeps a newest-first history of searched codes. Each character view opens a
 * NumPickerDialog limited to the characters allowed in that position, and the choice is written
 * back into the view. The history is stored in preferences under lookup_history as one dash-joined
 * string. initView splits it into mData, which backs the grid adapter, and saveCode updates the
 * list, rewrites the string and refreshes the grid.
 */
package com.belbelor.faslinkX2.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.LookupAdapter;
import com.belbelor.faslinkX2.dialog.NumPickerDialog;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 故障码查询
 */
public class DtcLookupActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    private TextView mTvCode1;
    private TextView mTvCode2;
    private TextView mTvCode3;
    private TextView mTvCode4;
    private TextView mTvCode5;
    private GridView mGv;
    private LookupAdapter mAdapter;
    /**
     * History entries, newest first, capped at 15 by saveCode.
     */
    private List<String> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtc_lookup);

        initView();
    }

    private void initView() {
        mTitleBar = (TitleBar) findViewById(R.id.titlebar_dtc_lookup);
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn_dtc_lookup_activity);
        btn.setOnClickListener(this);

        mTvCode1 = (TextView) findViewById(R.id.tv_code1_dtc_lookup_activity);
        mTvCode2 = (TextView) findViewById(R.id.tv_code2_dtc_lookup_activity);
        mTvCode3 = (TextView) findViewById(R.id.tv_code3_dtc_lookup_activity);
        mTvCode4 = (TextView) findViewById(R.id.tv_code4_dtc_lookup_activity);
        mTvCode5 = (TextView) findViewById(R.id.tv_code5_dtc_lookup_activity);

        mTvCode1.setOnClickListener(this);
        mTvCode2.setOnClickListener(this);
        mTvCode3.setOnClickListener(this);
        mTvCode4.setOnClickListener(this);
        mTvCode5.setOnClickListener(this);

        mGv = (GridView) findViewById(R.id.gv_dtc_lookup_activity);
        mData = new ArrayList<>();
        String code = (String) PreferencesUtil.get(this, "lookup_history", "");
        if (!TextUtils.isEmpty(code)) {
            // Splitting on the dash restores the order saveCode wrote; for example "P0101-U0100"
            // gives two entries with P0101 first. An empty or missing value leaves the list empty,
            // so the grid starts blank.
            String[] data = code.split("-");
            for (String item : data) {
                mData.add(item);
            }
        }
        mAdapter = new LookupAdapter(this, mData);
        mGv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.btn_dtc_lookup_activity:
                search();
                break;
            case R.id.tv_code1_dtc_lookup_activity:
                // The first position offers only P, U, C or B, the second offers 0 to 3, and the
                // last three offer any hex digit.
                showNumPickerDialog(new String[]{"P","U","C","B"},mTvCode1);
                break;
            case R.id.tv_code2_dtc_lookup_activity:
                showNumPickerDialog(new String[]{"0","1","2","3"},mTvCode2);
                break;
            case R.id.tv_code3_dtc_lookup_activity:
                showNumPickerDialog(new String[]{"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"},mTvCode3);
                break;
            case R.id.tv_code4_dtc_lookup_activity:
                showNumPickerDialog(new String[]{"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"},mTvCode4);
                break;
            case R.id.tv_code5_dtc_lookup_activity:
                showNumPickerDialog(new String[]{"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"},mTvCode5);
                break;
            default:
                break;
        }
    }

    private void showNumPickerDialog(String []data,final TextView textView) {
        NumPickerDialog numPickerDialog = new NumPickerDialog(this, new NumPickerDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick(String num1) {
                // The picked value replaces the view's text, and search later reads it as one
                // character of the code.
                textView.setText(num1);
            }
        });
        numPickerDialog.setData("", data);
        numPickerDialog.show();
    }

    /**
     * Joins whatever the five views show; for example P, 0, 1, 0, 1 gives "P0101". It opens the
     * report with that code and then records the code in the history.
     */
    private void search() {
        String str = mTvCode1.getText().toString();
        str = str+mTvCode2.getText().toString();
        str = str+mTvCode3.getText().toString();
        str = str+mTvCode4.getText().toString();
        str = str+mTvCode5.getText().toString();
        RepairReportActivity.actStart(this,"","","","",str,1);
        saveCode(str);
    }


    private void saveCode(String str) {
        // Removing the oldest entry at index 14 before inserting keeps the list at 15. Duplicate
        // codes are not merged, so searching P0101 twice stores it twice.
        if(mData.size()==15){
            mData.remove(14);
        }
        mData.add(0,str);
        StringBuilder builder = new StringBuilder();
        for(String item:mData){
            builder.append("-");
            builder.append(item);
        }
        // Every entry was given a leading dash, so removing the first character leaves entries
        // joined by single dashes; for example "-B1234-P0101" becomes "B1234-P0101". The list is
        // never empty here because the new code was just added.
        builder.delete(0,1);
        PreferencesUtil.put(this,"lookup_history",builder.toString());

        mAdapter.notifyDataSetChanged();
    }
}
