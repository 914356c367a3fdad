/*
 * Loads one saved scan report, or a built-in sample when no id is given, and decodes its confirmed
 * and pending trouble-code JSON into lists. It shows those lists, with the vehicle details, in an
 * expandable list. The share action writes the same report into a PDF on a worker thread, then
 * passes the file path back through mHandler, which closes the progress dialog and opens a share
 * chooser. initView must run before initData, because initData fills the views that initView looks
 * up, and share relies on the lists that initData sets.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.TroubleCodeBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.SavedScansAdapter;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SavedScansActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView mLv;
    private TextView mTvVin;
    /**
     * Filled by initData from the report's pending-code JSON; read by share and by the PDF worker
     * thread.
     */
    private List<TroubleCodeBean> mPendingList;
    /**
     * Filled by initData from the report's confirmed-code JSON; the same list is passed to the
     * adapter and printed in the PDF.
     */
    private List<TroubleCodeBean> mConfirmList;
    private SavedScansAdapter mAdapter;
    /**
     * Comes from the database for a real id, or is parsed from the inline sample JSON when the id
     * is -1.
     */
    private ScanReport mReport;
    /**
     * Message codes for mHandler: START is sent before the worker starts, RESULT carries the
     * finished file path in msg.obj, and FAIL tells that the file could not be written.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;
    // Shows the progress dialog and shares the saved PDF
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler is built in a field initializer, so it runs on the thread that created
            // the activity; the dialog calls and startActivity therefore stay on the main thread
            // even though RESULT is posted from the worker thread.
            switch (msg.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // msg.obj holds the absolute PDF path built in turnToPdf; it is turned into a
                    // shareable Uri, and the read-permission flag lets the chosen app open it.
                    Uri uri = CommUtils.getUriForFile(mContext, new File((String) msg.obj));
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this class
            // does not override.
            return false;
        }
    });

    /**
     * Passing -1 as id makes initData show the sample report instead of a stored one.
     */
    public static void actStart(Context context,long id) {
        Intent intent = new Intent(context, SavedScansActivity.class);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_scans);
        initView();
        initData();
    }

    private void initData() {
        // -1 is also the default when the extra is missing, so starting the activity without an id
        // shows the sample.
        long id = getIntent().getLongExtra("id", -1);
        Gson gson = new Gson();
        if (id==-1){
            //[TroubleCodeBean(code=P0115, explain=Low engine coolant level
            //Faulty Engine Coolant Temperature (ECT) sensor
            //Faulty engine coolant thermostat
            //Engine Coolant Temperature (ECT) sensor harness is open or shorted
            //Engine Coolant Temperature (ECT) sensor circuit poor electrical connection),
            // TroubleCodeBean(code=P0118, explain=Low engine coolant level
            // Faulty Engine Coolant Temperature (ECT) sensor
            // Faulty engine coolant thermostat
            // Engine Coolant Temperature (ECT) sensor harness is open or shorted
            // Engine Coolant Temperature (ECT) sensor electrical circuit poor connection),
            // TroubleCodeBean(code=P0203, explain=Faulty fuel injector 3
            // Fuel Injector 3 harness is open or shorted
            // Fuel injector 3 circuit poor electrical connection),
            // TroubleCodeBean(code=P0258, explain=NA)]
            String confirmCode="[]";
            // The quotes are escaped twice because this array text is embedded as a string value
            // inside json below; Gson turns \" back into quotes and \\n into newlines, so
            // getPendingCode returns plain array JSON with multi-line explanations.
            String pendingCode="[{\\\"code\\\":\\\"P0115\\\",\\\"explain\\\":\\\"Low engine coolant level\\\\nFaulty Engine Coolant Temperature (ECT) sensor\\\\nFaulty engine coolant thermostat\\\\nEngine Coolant Temperature (ECT) sensor harness is open or shorted\\\\nEngine Coolant Temperature (ECT) sensor circuit poor electrical connection\\\"},{\\\"code\\\":\\\"P0118\\\",\\\"explain\\\":\\\"Low engine coolant level\\\\nFaulty Engine Coolant Temperature (ECT) sensor\\\\nFaulty engine coolant thermostat\\\\nEngine Coolant Temperature (ECT) sensor harness is open or shorted\\\\nEngine Coolant Temperature (ECT) sensor electrical circuit poor connection\\\"},{\\\"code\\\":\\\"P0203\\\",\\\"explain\\\":\\\"Faulty fuel injector 3\\\\nFuel Injector 3 harness is open or shorted\\\\nFuel injector 3 circuit poor electrical connection\\\"},{\\\"code\\\":\\\"P0258\\\",\\\"explain\\\":\\\"NA\\\"}]";
            String json="{\"confirmCode\":\""+confirmCode+"\",\"id\":-1," +
                    "\"make\":\"Sample Report\",\"model\":\"null\"," +
                    "\"pendingCode\":\""+pendingCode+"\"," +
                    "\"time\":1523928070679,\"vin\":\"Sample Report\",\"year\":\"\"}";
            // confirmCode is "[]", so the sample has an empty confirmed list, and only its four
            // pending codes are shown and printed.
            mReport=gson.fromJson(json,ScanReport.class);
        }else {
             mReport = ScanReportService.instance().getScanReportById(id);
        }

        String confirmCode = mReport.getConfirmCode();
        String pendingCode = mReport.getPendingCode();
        // The TypeToken keeps the generic element type, so Gson builds TroubleCodeBean objects
        // instead of generic maps.
        Type type=new TypeToken<List<TroubleCodeBean>>(){}.getType();
        mConfirmList = gson.fromJson(confirmCode, type);
        mPendingList = gson.fromJson(pendingCode, type);
        VinBean vinBean = new VinBean(mReport.getVin(), mReport.getModel(), mReport.getMake(), mReport.getYear());
        mAdapter = new SavedScansAdapter(this,vinBean,mConfirmList,mPendingList);
        mLv.setAdapter(mAdapter);
        // A VIN stored as the literal text "null" is shown as blank; the sample's VIN "Sample
        // Report" is shown as is.
        mTvVin.setText(mReport.getVin().equals("null")?"":mReport.getVin());
    }

    private void initView() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.title_saved_scans_activity);
        mTitle.leftImage.setOnClickListener(this);
        mTitle.rightImage.setOnClickListener(this);
        mTitle.rightImage2.setOnClickListener(this);
        mLv = (ExpandableListView) findViewById(R.id.lv_saved_scans_activity);
        mTvVin = (TextView) findViewById(R.id.tv_vin_saved_scans_activity);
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
        }
    }

    private void share() {
        // When both lists are empty, a notice dialog with no buttons is shown and no PDF is
        // written.
        if (mPendingList.size()==0&&mConfirmList.size()==0){
            CommonDialog dialog=new CommonDialog(this,getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
        }else {
            turnToPdf();
        }
    }

    private void turnToPdf() {
        // Files go into a faslinkX folder in external storage, which is created along with any
        // missing parents.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File dir=new File(dirPath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        final long time=System.currentTimeMillis();
        final Date date=new Date(time);
        // The name becomes "Scan-", an 8-digit date, "_", a 6-digit time and ".pdf"; it is precise
        // only to the second, so two shares in the same second target the same path.
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdf_address=dirPath +File.separator+"Scan-"+format.format(date) + ".pdf";
        // Sent before the thread starts, so the progress dialog is queued before any PDF work
        // begins.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try (FileOutputStream fos = new FileOutputStream(pdf_address)) {
                    PdfWriter writer = PdfWriter.getInstance(document, fos);
                    BaseFont bfChinese = BaseFont.createFont();
                    // All three fonts share one base font and differ only in size and weight: bold
                    // 16 for labels, normal 16 for section headings, normal 14 for values.
                    Font fontParagraph = new Font(bfChinese, 16, Font.BOLD);
                    Font fontHeading = new Font(bfChinese, 16, Font.NORMAL);
                    Font fontContext = new Font(bfChinese, 14, Font.NORMAL);
                    // Page events are attached before document.open so that they apply from the
                    // first page.
                    writer.setPageEvent(new Header("Scan Report"));
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    // Margins are left, right, top and bottom in points: 36 at the sides and 70 at
                    // the top and bottom.
                    document.setMargins(36,36,70,70);
                    document.open();
                    SimpleDateFormat modelFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // The printed timestamp is the moment of sharing, taken from
                    // System.currentTimeMillis, not the report's own stored time.
                    document.add(new Paragraph(modelFormat.format(date),fontContext));
                    document.add(new Paragraph("VIN:" +"    "+ mReport.getVin(),fontParagraph));
                    document.add(new Paragraph(" "));

                    // Each vehicle field is one paragraph: a bold label phrase followed by a
                    // normal-weight value phrase, then a blank spacer paragraph.
                    Paragraph modelYearParge=new Paragraph();
                    modelYearParge.add(new Phrase("Model Year:"+"    ",fontParagraph));
                    modelYearParge.add(new Phrase(mReport.getYear(),fontContext));
                    document.add(modelYearParge);
                    document.add(new Paragraph(" "));

                    Paragraph makeParge=new Paragraph();
                    makeParge.add(new Phrase("Make:"+"    ",fontParagraph));
                    makeParge.add(new Phrase(mReport.getMake(),fontContext));
                    document.add(makeParge);
                    document.add(new Paragraph(" "));

                    Paragraph modelParge=new Paragraph();
                    modelParge.add(new Phrase("Model:"+"    ",fontParagraph));
                    modelParge.add(new Phrase(mReport.getModel(),fontContext));
                    document.add(modelParge);
                    document.add(new Paragraph(" "));

                    LineSeparator separator = new LineSeparator();
                    document.add(separator);

                    if (mConfirmList.size()!=0) {
                        // The heading count comes from the list size; for example, the sample's
                        // pending list of 4 gives "4 Pending Trouble Codes:", and an empty list
                        // skips its heading entirely.
                        Paragraph confirmCodeP = new Paragraph(mConfirmList.size() + " Confirmed Trouble Codes:", fontHeading);
                        document.add(confirmCodeP);
                        for (TroubleCodeBean bean : mConfirmList) {
                            document.add(new Paragraph("·"+bean.getCode() + ": " + bean.getExplain(), fontContext));
                        }
                    }
                    document.add(new Paragraph(" "));
                    if (mPendingList.size()!=0) {
                        Paragraph pendingCodeP = new Paragraph(mPendingList.size() + " Pending Trouble Codes:", fontHeading);
                        document.add(pendingCodeP);
                        for (TroubleCodeBean bean : mPendingList) {
                            document.add(new Paragraph("· " +bean.getCode() + ": " + bean.getExplain(), fontContext));
                        }
                    }
                    // The document is closed first so the writer finishes the PDF before the
                    // stream closes; the path is posted only after that, so the share target
                    // always gets a complete file.
                    document.close();
                    fos.flush();
                    fos.close();
                    Message msg=Message.obtain();
                    msg.obj=pdf_address;
                    msg.what=PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);
                } catch (DocumentException | IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();
    }
}
