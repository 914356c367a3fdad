/*
 * The settings of one live-data item, opened from its row on the live-setting tabs: a custom range
 * (in the item's metric unit, as LiveFragment converts it), metric or imperial unit, and the decimal
 * places of each. The title bar's right button saves them through CmdInfoService.
 * Imperial: unit holds the imperial unit and unitChoose its number (CommUtils.getUnit); metric:
 * unit holds the metric unit and unitChoose is 0. A decimal count of -1 is not customised.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.dialog.NumPickerDialog;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ResUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;
import com.belbelor.faslinkX2.view.TitleBar;

public class DataDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded in onCreate from the id extra before initView, which needs its name for the title.
     */
    private CmdInfo mCmdInfo;
    /**
     * The unitChoose of this item's imperial unit, 0 when it has none.
     */
    private int mImperialChoose;
    /**
     * The metric unit's text even when the item is stored in its imperial unit. When it is null,
     * no unit is shown in brackets.
     */
    private String mMetricUnit;
    private EditText mEtMin;
    private EditText mEtMax;
    private RadioButton mRbImperial;
    private TextView mTvMetricDecimal;
    private TextView mTvImperialDecimal;

    public static void actStart(Context context, long id) {
        Intent intent = new Intent(context, DataDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_detail);
        // A missing extra reads as id 0.
        mCmdInfo = CmdInfoService.instance().getCmdInfoById(getIntent().getLongExtra("id", 0));
        initView();
        initData();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_data_detail_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        // The stored name is an R.string resource name, resolved to its id for the title.
        titleBar.setTitle(getString(ResUtil.getResId(mCmdInfo.getName(), R.string.class)));
        mEtMin = findViewById(R.id.et_min_data_detail_activity);
        mEtMax = findViewById(R.id.et_max_data_detail_activity);
        mRbImperial = findViewById(R.id.rb_imperial_data_detail_activity);
        mTvMetricDecimal = findViewById(R.id.tv_metric_decimal_data_detail_activity);
        mTvImperialDecimal = findViewById(R.id.tv_imperial_decimal_data_detail_activity);
        mTvMetricDecimal.setOnClickListener(this);
        mTvImperialDecimal.setOnClickListener(this);
    }

    private void initData() {
        // If the stored unit is metric, the imperial choice is looked up from it. Otherwise the
        // stored unit is imperial and unitChoose already holds its number. A metric unit with no
        // imperial counterpart gives 0.
        mImperialChoose = CommUtils.isMetric(mCmdInfo.getUnit())
                ? CommUtils.getUnitChoose(mCmdInfo.getUnit()) : mCmdInfo.getUnitChoose();
        // With no imperial unit, the stored unit is the metric one. Otherwise getUnit with true
        // gives that choice's metric unit.
        mMetricUnit = mImperialChoose == 0 ? mCmdInfo.getUnit()
                : CommUtils.getUnit(mImperialChoose, true, null, null).getUnit();
        // E.g. a metric unit of km/h gives " (km/h)", which is appended to the range label and the
        // metric button.
        String unit = mMetricUnit == null ? "" : " (" + mMetricUnit + ")";
        ((TextView) findViewById(R.id.tv_pid_data_detail_activity)).setText("PID: " + mCmdInfo.getPid());
        ((TextView) findViewById(R.id.tv_range_data_detail_activity)).setText(getString(R.string.data_detail_custom_range) + unit);
        // The hints show the default range. The text shows a saved custom range and stays empty
        // when none was saved.
        mEtMin.setHint(mCmdInfo.getMin());
        mEtMax.setHint(mCmdInfo.getMax());
        mEtMin.setText(mCmdInfo.getCustomMin());
        mEtMax.setText(mCmdInfo.getCustomMax());

        ((RadioButton) findViewById(R.id.rb_metric_data_detail_activity)).setText(getString(R.string.data_detail_metric) + unit);
        if (mImperialChoose == 0) {
            // With no imperial unit, the imperial option can't be picked by the user.
            mRbImperial.setEnabled(false);
            mRbImperial.setText(R.string.data_detail_imperial);
        } else {
            mRbImperial.setText(getString(R.string.data_detail_imperial) + " ("
                    + CommUtils.getUnit(mImperialChoose, false, null, null).getUnit() + ")");
        }
        ((RadioButton) findViewById(mCmdInfo.getUnitChoose() == 0
                ? R.id.rb_metric_data_detail_activity : R.id.rb_imperial_data_detail_activity)).setChecked(true);
        setDecimal(mTvMetricDecimal, mCmdInfo.getMetricDecimal());
        setDecimal(mTvImperialDecimal, mCmdInfo.getImperialDecimal());
    }

    /**
     * The count on the view, its tag the number (-1: default).
     */
    private void setDecimal(TextView textView, Integer decimal) {
        // A null from the store is shown as the default label, with -1 in the tag.
        int value = decimal == null ? -1 : decimal;
        textView.setTag(value);
        textView.setText(value < 0 ? getString(R.string.data_detail_decimal_default) : String.valueOf(value));
    }

    private void showDecimalDialog(final TextView textView) {
        // Entry 0 is the default label, which maps back to -1. The others parse to 0-3 places.
        final String[] data = {getString(R.string.data_detail_decimal_default), "0", "1", "2", "3"};
        NumPickerDialog dialog = new NumPickerDialog(this, new NumPickerDialog.onConfirmClickListener() {
            @Override
            public void onConfirmClick(String num1) {
                setDecimal(textView, num1.equals(data[0]) ? -1 : Integer.parseInt(num1));
            }
        });
        // The picker starts at the view's current text.
        dialog.setData(textView.getText().toString(), data);
        dialog.show();
    }

    /**
     * A range with one bound given takes the default for the other; with none it is not custom.
     */
    private void save() {
        String min = mEtMin.getText().toString().trim();
        String max = mEtMax.getText().toString().trim();
        // E.g. leaving min blank and entering max 200 stores getMin() and 200 as the custom range.
        // Both blank clears the custom range to null.
        boolean custom = !TextUtils.isEmpty(min) || !TextUtils.isEmpty(max);
        mCmdInfo.setCustomizeRange(custom);
        mCmdInfo.setCustomMin(custom ? (TextUtils.isEmpty(min) ? mCmdInfo.getMin() : min) : null);
        mCmdInfo.setCustomMax(custom ? (TextUtils.isEmpty(max) ? mCmdInfo.getMax() : max) : null);
        // Imperial stores the choice number and that choice's imperial unit text. Metric stores 0
        // and mMetricUnit. This is the pairing initData reads back.
        if (mRbImperial.isChecked()) {
            mCmdInfo.setUnitChoose(mImperialChoose);
            mCmdInfo.setUnit(CommUtils.getUnit(mImperialChoose, false, null, null).getUnit());
        } else {
            mCmdInfo.setUnitChoose(0);
            mCmdInfo.setUnit(mMetricUnit);
        }
        // The tags always hold the Integer set by setDecimal, -1 meaning default, so these casts
        // hold.
        mCmdInfo.setMetricDecimal((Integer) mTvMetricDecimal.getTag());
        mCmdInfo.setImperialDecimal((Integer) mTvImperialDecimal.getTag());
        CmdInfoService.instance().save(mCmdInfo);
        ToastUtil.showToast(this, R.string.data_detail_saved);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.rightImage:
                // The right button is the only path that writes. Going back discards the edits.
                save();
                break;
            case R.id.tv_metric_decimal_data_detail_activity:
                showDecimalDialog(mTvMetricDecimal);
                break;
            case R.id.tv_imperial_decimal_data_detail_activity:
                showDecimalDialog(mTvImperialDecimal);
                break;
        }
    }
}
