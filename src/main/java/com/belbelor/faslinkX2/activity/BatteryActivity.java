/*
 * Reads the vehicle's battery voltage over OBD, grades it, plots it on a live chart, and can
 * export the latest reading as a PDF to share. Once the OBD service connects, getData queues a
 * voltage command. Its result goes to setData, which updates the status views, appends a chart
 * point and queues the next read, so readings repeat for as long as each one parses. Sharing
 * starts from the title bar: turnToPdf copies mVoltage and mState on the main thread, writes the
 * file on a worker thread, and reports back through mHandler's messages. A BlueToothEvent with id
 * 4 closes the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.ControlModuleVoltageObdCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.VoltageObdCommand;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.view.MyMarkerView;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryActivity extends BaseObdActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    private TextView mTvVoltage,mTvState,mTvConsulting;
    private ImageView mIv;
    private RelativeLayout mRl;
    private LineChart mLineChartView;
    /**
     * Grade of the latest reading: 0 below 9.8 V, 1 from 9.8 up to but not including 11 V, and 2
     * from 11 V up. turnToPdf picks the report's grade text from this value.
     */
    private int mState;
    /**
     * Message codes for mHandler: START shows the progress dialog, RESULT carries the saved file
     * path in msg.obj, and FAIL reports the error.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;
    /**
     * Latest parsed reading, set by setData and copied into the report by turnToPdf.
     */
    private double mVoltage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        initView();
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        // Events with any other id are ignored.
        if (event.getId()==4){
            finish();
        }
    }

    private void initView() {
        mTitleBar = findViewById(R.id.titlebar_battery_activity);
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);
        mTitleBar.rightImage2.setOnClickListener(this);
        mTvVoltage = findViewById(R.id.tv_voltage_battery_activity);
        mTvState = findViewById(R.id.tv_state_battery_activity);
        mTvConsulting = findViewById(R.id.tv_consulting_batteru_activity);
        mIv = findViewById(R.id.iv_battery_activity);
        mRl = findViewById(R.id.rl_battery_activity);

        mLineChartView = (LineChart) findViewById(R.id.line_chart_view);

        mLineChartView.getDescription().setEnabled(true);
        // enable touch gestures
        mLineChartView.setTouchEnabled(true);

        mLineChartView.setDragEnabled(true);
        mLineChartView.setScaleEnabled(true);
        mLineChartView.setDrawGridBackground(true);
        mLineChartView.setPinchZoom(true);
        mLineChartView.setBackgroundColor(Color.TRANSPARENT);
        mLineChartView.setDrawGridBackground(true);
        mLineChartView.setGridBackgroundColor(Color.TRANSPARENT);
        // An empty LineData is installed up front so that addEntry always finds non-null data and
        // the legend can be configured here. The data set itself is created later, on the first
        // reading.
        LineData data = new LineData();
        data.setValueTextColor(Color.WHITE);
        mLineChartView.setData(data);
        // get the legend (only possible after setting data)
        Legend l = mLineChartView.getLegend();

        // modify the legend ...
        l.setTextColor(Color.WHITE);
        l.setDrawInside(false);
        String str=String.format("%s%s", getString(R.string.units), "(s)");

        Description description = mLineChartView.getDescription();
        description.setTextColor(Color.WHITE);
        description.setText(str);

        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mLineChartView.setMarker(mv);

        XAxis xAxis = mLineChartView.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setEnabled(true);
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = mLineChartView.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        // The left axis has a fixed range of 5 to 24 instead of one computed from the data.
        leftAxis.setAxisMaximum(24f);
        leftAxis.setAxisMinimum(5f);
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis rightAxis = mLineChartView.getAxisRight();
        // Only the left axis is shown; createSet binds the data set to it.
        rightAxis.setEnabled(false);

    }

    private void initData() {
        // The progress dialog stays up until the first control-module command finishes, because
        // getData's listener dismisses it whether or not the result parses. This registration
        // pairs with the unregister in onDestroy.
        showDialog();
        EventBus.getDefault().register(this);
    }

    /**
     * Called once, from the first addEntry. The label is the units string plus "(V)". Circles and
     * per-point values are off, and the area under the line is filled.
     */
    private LineDataSet createSet() {
                String str=String.format("%s%s", getString(R.string.units), "(V)");
        LineDataSet set = new LineDataSet(null, str);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(getResources().getColor(R.color.theme_red_color));
        set.setDrawCircles(false);
        set.setDrawFilled(true);
        set.setLineWidth(2f);
        set.setFillDrawable(getDrawable(R.drawable.battery_line_chart_fill));
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;
    }

    /**
     * Each reading takes as its x value the entry count before it is added, so x runs 0, 1, 2 and
     * so on; the third reading lands at x = 2. Only the data set at index 0 is used.
     */
    private void addEntry(float voltage) {

        LineData data = mLineChartView.getData();

        if (data != null) {

            ILineDataSet set = data.getDataSetByIndex(0);

            if (set == null) {
                set = createSet();
                data.addDataSet(set);
            }

            data.addEntry(new Entry(set.getEntryCount(), voltage), 0);
            data.notifyDataChanged();

            // let the chart know it's data has changed
            mLineChartView.notifyDataSetChanged();

            // limit the number of visible entries
            mLineChartView.setVisibleXRangeMaximum(20);

            // move to the latest entry
            mLineChartView.moveViewToX(data.getEntryCount());
        }
    }

    /**
     * Tries the control-module voltage first. If its formatted result does not parse as a double,
     * it queues VoltageObdCommand as a fallback. Both paths feed setData, which calls getData
     * again. The polling loop therefore ends only when the fallback also fails, at which point a
     * toast is shown. Each new cycle starts with the control-module command again.
     */
    private void getData()
    {
        mService.addJobToQueue(new ObdCommandJob(new ControlModuleVoltageObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand job) {
                dismissDialog();
                try {
                    double num=Double.parseDouble(job.getFormattedResult());
                    setData(num);
                }catch (Exception e)
                {
                    mService.addJobToQueue(new ObdCommandJob(new VoltageObdCommand(), new ObdCommandJob.OnFinishListener() {
                        @Override
                        public void onFinish(ObdCommand job) {
                            try {
                                String voltage = job.getFormattedResult();
                                // The last character is dropped before parsing, so a result such
                                // as "12.6V" becomes "12.6".
                                voltage = voltage.substring(0, voltage.length() - 1);
                                double num = Double.parseDouble(voltage);
                                setData(num);
                            } catch (Exception e) {
                                ToastUtil.showToast(mContext, getString(R.string.test_error));
                            }
                        }
                    }));
                }
            }
        }));

    }
    /**
     * Worked cases: 9.7 gives grade 0 (poor, red), 9.8 and 10.99 give grade 1 (normal, blue), and
     * 11.0 gives grade 2 (good, green).
     */
    private void setData(double voltage)
    {
        mVoltage=voltage;
        if (voltage<9.8)
        {
            mState=0;
            mTvState.setText(R.string.poor);
            mTvState.setBackgroundResource(R.drawable.shape_battery_red);
            mTvVoltage.setTextColor(ContextCompat.getColor(this,R.color.red_battery));
            mIv.setImageResource(R.mipmap.batter_test_batter_bad);
            mTvConsulting.setText(R.string.poor_text);
        }
        else if (voltage<11)
        {
            mState=1;
            mTvState.setText(R.string.normal);
            mTvState.setBackgroundResource(R.drawable.shape_battery_blue);
            mTvVoltage.setTextColor(ContextCompat.getColor(this,R.color.blue_battery));
            mIv.setImageResource(R.mipmap.batter_test_batter_normal);
            mTvConsulting.setText(R.string.normal_text);
        }
        else {
            mState=2;
            mTvState.setText(R.string.good);
            mTvState.setBackgroundResource(R.drawable.shape_battery_green);
            mTvVoltage.setTextColor(ContextCompat.getColor(this,R.color.green_battery));
            mIv.setImageResource(R.mipmap.batter_test_batter_good);
            mTvConsulting.setText(R.string.good_text);
        }
        // The voltage is shown unformatted, so 12.6 displays as "12.6V". The result container
        // becomes visible with the first reading.
        mTvVoltage.setText(voltage+"V");
        mRl.setVisibility(View.VISIBLE);
        addEntry((float) voltage);
        // Queues the next read, which keeps the loop going.
        getData();
    }

    @Override
    protected void onServiceConnect() {
        // getData queues onto mService, so reading starts here rather than in onCreate.
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
               finish();
                break;
            case R.id.rightImage:
                share();
                break;
            default:
                break;
        }
    }

    private void share()
    {
        // When the voltage text is empty, a dialog with its buttons hidden is shown instead of
        // exporting.
        if (TextUtils.isEmpty(mTvVoltage.getText().toString())){
            CommonDialog dialog=new CommonDialog(this,getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
        }else {
            turnToPdf();
        }
    }
    private void turnToPdf()
    {
        // The folder, and any missing parents, is created on the first export.
        String path= Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File folder=new File(path);
        if(!folder.exists()){
            folder.mkdirs();
        }
        long tim = System.currentTimeMillis();
        final Date date0 = new Date(tim);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()); // 格式化时间
        // The file name carries the timestamp to the second. The same Date is printed again in the
        // report in a different pattern.
        final String pdf_address=path+File.separator+"BatteryTest-"+dateFormat.format(date0)+".pdf";
        // The reading and its grade are taken together here, on the main thread that sets them.
        final double voltage=mVoltage;
        final int state=mState;
        // Sent before the worker starts, so the dialog is showing while the file is written.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The document is built entirely on the worker thread. UI work goes only through
                // mHandler messages.
                Document document = new Document();
                try (FileOutputStream fileOutputStream=new FileOutputStream(pdf_address)) {
                    PdfWriter writer=PdfWriter.getInstance(document,fileOutputStream);
                    BaseFont bfChinese= BaseFont.createFont();
                    Font blodFont=new Font(bfChinese, 16, Font.BOLD);
                    Font bigFont=new Font(bfChinese, 30, Font.BOLD);
                    Font bigFontMarked=new Font(bfChinese, 25, Font.BOLD);
                    Font littleFont=new Font(bfChinese, 16, Font.NORMAL);
                    // In iText a second setPageEvent is added alongside the first rather than
                    // replacing it, so both the header and the footer are drawn on each page.
                    writer.setPageEvent(new Header("Battery Test Report"));
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    // Margins are given as left, right, top and bottom in points: 36 at the sides
                    // and 70 at the top and bottom.
                    document.setMargins(36,36,70,70);
                    document.open();
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); // 格式化时间
                    document.add(new Paragraph(dateFormat2.format(date0), littleFont));
                    // VIN, model year, make and model come from the application's VinBean. Each is
                    // a bold label followed by its value in normal type, separated by blank
                    // paragraphs.
                    VinBean vin = FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    "+vin.getVin(),blodFont));
                    Paragraph paragraph=new Paragraph();
                    document.add(new Paragraph(" "));
                    paragraph.add(new Phrase("Model Year:    ", blodFont));
                    paragraph.add(new Phrase(vin.getYear(), littleFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    paragraph=new Paragraph();
                    paragraph.add(new Phrase("Make:    ", blodFont));
                    paragraph.add(new Phrase(vin.getMake(), littleFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    paragraph=new Paragraph();
                    paragraph.add(new Phrase("Model:    ", blodFont));
                    paragraph.add(new Phrase(vin.getModel(), littleFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    LineSeparator lineSeparator = new LineSeparator();
                    document.add(lineSeparator);
                    // The reading and grade taken when the export started.
                    document.add(new Paragraph(voltage+"V", bigFont));
                    // Grade text follows mState's codes. Grades 1 and 0 share the same advice
                    // sentence, and any other value adds no grade text.
                    switch (state){
                        case 2:
                            document.add(new Paragraph("Good", bigFontMarked));
                            document.add(new Paragraph("The test results for reference only, the battery in good condition, please rest assured that use.", littleFont));
                            break;
                        case 1:
                            document.add(new Paragraph("Normal", bigFontMarked));
                            document.add(new Paragraph("The test results for reference only, please as soon as possible to a professional testing qualification of the garage battery full maintenance!", littleFont));
                            break;
                        case 0:
                            document.add(new Paragraph("Bad", bigFontMarked));
                            document.add(new Paragraph("The test results for reference only, please as soon as possible to a professional testing qualification of the garage battery full maintenance!", littleFont));
                            break;
                        default:
                            break;
                    }
                    // Five blank paragraphs push the disclaimer further down the page.
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Disclaimer", blodFont));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of Use posted at www.obdtool.example. Reproduction of this information or any portion thereof consititutes infringement of copyright", littleFont));
                    // The document is closed before the path is reported, so the file is complete
                    // when sharing starts.
                    document.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The result message is sent only after a successful write; on an exception
                    // PDF_SAVE_FAIL is sent instead.
                    Message msg = Message.obtain();
                    msg.obj = pdf_address;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);
                } catch (DocumentException | IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();

    }

    /**
     * Created during activity construction on the main thread, so its messages are handled there
     * and the worker can post UI work through it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    // Shares the file as a PDF through a chooser. The content URI comes from
                    // CommUtils.getUriForFile, and the read grant lets the receiving app open it.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext,new File((String)msg.obj)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;

            }
            // Returning false lets the Handler's own handleMessage also receive each message.
            return false;
        }
    });
}
