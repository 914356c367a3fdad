/*
 * Shows one stored vehicle report and exports it. initData loads the VehicleReport by the id
 * passed through actStart and fills the VIN, model and year views. onClick lets the user change
 * those views through dialogs, or through the history and scan screens whose results come back in
 * onActivityResult. The detail rows decode the report's stored JSON strings with Gson into typed
 * lists and hand them, with the displayed VIN, to their screens. Sharing writes a PDF on a worker
 * thread that reaches the UI only through mHandler, which shows a progress dialog and, once the
 * file is written, opens a share chooser; the PDF is built from mReport alone, so on-screen edits
 * do not appear in it.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.dialog.ModelDialog;
import com.belbelor.faslinkX2.dialog.YearDialog;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.db.VehicleReportService;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowSavedReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvModel;
    private TextView mTvYear;
    /**
     * Message codes for mHandler: START is posted from the UI thread before the worker starts,
     * RESULT by the worker with the PDF path in obj once the file is closed, FAIL by the worker
     * when the file could not be written.
     */
    private final static int PDF_SAVE_START = 1;
    private final static int PDF_SAVE_RESULT = 2;
    private final static int PDF_SAVE_FAIL = 3;
    private TextView mTvVin;
    /**
     * Loaded once in initData and afterwards only read, by onClick on the UI thread and by the PDF
     * worker thread; its info, recall and bulletin fields hold JSON lists.
     */
    private VehicleReport mReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_saved_report);
        // initView must run before initData, since initData writes into the TextViews that
        // initView looks up; the order also means the report's VIN replaces any VIN initView
        // copied from the application.
        initView();
        initData();
    }

    /**
     * Callers pass the database id of the report; it travels as the "id" long extra read back in
     * initData.
     */
    public static void actStart(Context context,long id) {
        Intent intent = new Intent(context, ShowSavedReportActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void initData() {
        // Without the extra the id falls back to 0, which is handed to the service as is.
        long id = getIntent().getLongExtra("id", 0);
        VehicleReportService vehicleReportService = VehicleReportService.instance();
        mReport = vehicleReportService.getVehicleReportById(id);
        mTvModel.setText(mReport.getModel());
        mTvVin.setText(mReport.getVin());
        mTvYear.setText(mReport.getYear());
    }

    private void initView() {
        TitleBar tb = findViewById(R.id.title_show_saved_report_activity);
        tb.leftImage.setOnClickListener(this);
        tb.rightImage.setOnClickListener(this);
        tb.rightImage2.setOnClickListener(this);
        mTvVin = findViewById(R.id.tv_vin_show_saved_report_activity);
        findViewById(R.id.iv_history_show_saved_report_activity).setOnClickListener(this);
        findViewById(R.id.iv_codescan_show_saved_report_activity).setOnClickListener(this);
        findViewById(R.id.ll_vehicle_specifications_show_saved_report_activity).setOnClickListener(this);
        findViewById(R.id.ll_recalls_show_saved_report_activity).setOnClickListener(this);
        findViewById(R.id.ll_service_bulletins_show_saved_report_activity).setOnClickListener(this);
        mTvModel = findViewById(R.id.tv_model_show_saved_report_activity);
        mTvYear = findViewById(R.id.tv_year_show_saved_report_activity);
        mTvYear.setOnClickListener(this);
        mTvModel.setOnClickListener(this);
        // The application's VIN is shown only when it is not the literal text "null"; initData
        // overwrites this view with the report's VIN right after.
        if (!FlApplication.sInstance.getVin().getVin().equals("null")) {
            mTvVin.setText(FlApplication.sInstance.getVin().getVin());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_history_show_saved_report_activity:
                // Request codes 1 and 2 select the branch in onActivityResult; both screens are
                // expected to return the chosen VIN under the "vin" extra.
                VinReport2Activity.actStart(this, 1);
                break;
            case R.id.iv_codescan_show_saved_report_activity:
                CaptureActivity.actStart(this, 2);
                break;
            case R.id.tv_model_show_saved_report_activity:
                // Dialog choices only change the displayed text; mReport and the stored record are
                // untouched, so the PDF still uses the saved model and year.
                new ModelDialog(this, new ModelDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String model) {
                        mTvModel.setText(model);
                    }
                }).show();
                break;
            case R.id.tv_year_show_saved_report_activity:
                new YearDialog(this, new YearDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String year) {
                        mTvYear.setText(year);
                    }
                }).show();
                break;
            case R.id.ll_vehicle_specifications_show_saved_report_activity:
                // Each detail row decodes its JSON field into a list of the matching bean type
                // through an anonymous TypeToken, which keeps the generic element type a plain
                // List.class would lose, and passes the VIN currently shown, which may differ from
                // the report's own after a scan.
                VehicleSpecificationsActivity.actStart(this,new Gson().fromJson(mReport.getInfo(), new TypeToken<List<VinInfoResponse.VininfoBean>>() {
                }.getType()),mTvVin.getText().toString());
                break;
            case R.id.ll_recalls_show_saved_report_activity:
                RecallsActivity.actStart(this,new Gson().fromJson(mReport.getRecall(), new TypeToken<List<VinInfoResponse.RecallBean>>() {
                }.getType()),mTvVin.getText().toString());
                break;
            case R.id.ll_service_bulletins_show_saved_report_activity:
                BulletinsActivity.actStart(this,new Gson().fromJson(mReport.getBulletin(), new TypeToken<List<VinInfoResponse.ServiceBulletinsBean>>() {
                }.getType()),mTvVin.getText().toString());
                break;
                // The right title image is the share action, which starts PDF export.
                case R.id.rightImage:
                    share();
                    break;
            case R.id.leftImage:
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, a scan started with request code 2 that returns RESULT_OK puts its "vin"
        // extra into the VIN view; cancelled results leave the view unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("vin");
            mTvVin.setText(result);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("vin");
            mTvVin.setText(result);
        }
    }

    private void share() {
        turnToPdf();
    }

    private void turnToPdf() {
        // Files go into a faslinkX folder at the root of external storage, created together with
        // any missing parents on first use.
        final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        final long currentTimeMillis = System.currentTimeMillis();
        final Date date = new Date(currentTimeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name stamps the tap time to the second: "VehicleInfo-", an eight-digit date, an
        // underscore and a six-digit time, so two exports within the same second get the same path
        // and the second overwrites the first.
        final String pdf_address = dirPath + File.separator + "VehicleInfo-" + simpleDateFormat.format(date) + ".pdf";
        // Sent before the thread starts so the progress dialog appears on the UI thread while the
        // PDF is being built.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();

                try (FileOutputStream fos = new FileOutputStream(pdf_address)) {
                    PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);
                    // createFont with no arguments gives iText's default built-in Helvetica font.
                    BaseFont bf = BaseFont.createFont();

                    Font black16Bold = new Font(bf, 16, Font.BOLD); //黑色，bold 16px
                    Font black16 = new Font(bf, 16, Font.NORMAL); //黑色，16px

                    // Calling setPageEvent twice keeps both handlers, because iText forwards
                    // events to every one registered, so each page gets both header and footer.
                    pdfWriter.setPageEvent(new Header("Vehicle Info Report"));

                    pdfWriter.setPageEvent(new Footer());
                    pdfWriter.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    // Margins are left, right, top, bottom in points, with top and bottom about
                    // twice the sides; they are set before open so the first page already uses
                    // them.
                    document.setMargins(36f,36f,70f,70f);
                    document.open();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // The timestamp reuses the date from the file name, so the printed time
                    // matches the file.
                    document.add(new Paragraph(format.format(date), black16));
                    // 正文内容
                    document.add(new Paragraph("VIN:    " + mReport.getVin(), black16Bold));
                    // A paragraph holding one space serves as a blank line between sections.
                    document.add(new Paragraph(" "));
                    // Label and value are separate Phrases so one paragraph can mix the bold label
                    // font with the normal value font.
                    Paragraph Year = new Paragraph();
                    Year.add(new Phrase("Model Year:    ", black16Bold));
                    Year.add(new Phrase(mReport.getYear(), black16));
                    document.add(Year);
                    document.add(new Paragraph(" "));
                    Paragraph Make = new Paragraph();
                    Make.add(new Phrase("Make:    ", black16Bold));
                    Make.add(new Phrase(mReport.getMake(), black16));
                    document.add(Make);
                    document.add(new Paragraph(" "));
                    Paragraph Model = new Paragraph();
                    Model.add(new Phrase("Model:    ", black16Bold));
                    Model.add(new Phrase(mReport.getModel(), black16));
                    document.add(Model);
                    document.add(new Paragraph(" "));
                    document.add(new LineSeparator());
                    document.add(new Paragraph("Vehicle Configuration:",black16));
                    document.add(new Paragraph(" "));
                    Gson gson = new Gson();
                    // All three JSON fields are decoded before the lists are written, and the
                    // loops below iterate each result directly as a list.
                    List<VinInfoResponse.VininfoBean> infoList = gson.fromJson(mReport.getInfo(), new TypeToken<List<VinInfoResponse.VininfoBean>>() {
                    }.getType());
                    List<VinInfoResponse.RecallBean> recallList = gson.fromJson(mReport.getRecall(), new TypeToken<List<VinInfoResponse.RecallBean>>() {
                    }.getType());
                    List<VinInfoResponse.ServiceBulletinsBean> bulletinsBeanList = gson.fromJson(mReport.getBulletin(), new TypeToken<List<VinInfoResponse.ServiceBulletinsBean>>() {
                    }.getType());
                    // A report saved from a look-up without recalls or bulletins holds "null" for them.
                    if (recallList == null) recallList = new ArrayList<>();
                    if (bulletinsBeanList == null) bulletinsBeanList = new ArrayList<>();
                    // Each configuration line reads label, colon, value; a bean with label Engine
                    // and value V6 prints "Engine: V6".
                    for (VinInfoResponse.VininfoBean bean : infoList) {
                        document.add(new Paragraph(bean.getLabel()+": "+bean.getValue(), black16));
                    }
                    // Recalls and bulletins follow with no heading of their own: each group prints
                    // its name, then one line per field of every entry in it.
                    for (VinInfoResponse.RecallBean bean1 : recallList) {
                        document.add(new Paragraph(bean1.getName(), black16));
                        for (VinInfoResponse.RecallBean.DataBean bean2:bean1.getData()){
                            document.add(new Paragraph("nhtsaCampaignNumber:"+bean2.getNhtsaCampaignNumber(), black16));
                            document.add(new Paragraph("reportReceivedDate:"+bean2.getReportReceivedDate(), black16));
                            document.add(new Paragraph("consequence:"+bean2.getConsequence(), black16));
                            document.add(new Paragraph("correctiveAction:"+bean2.getCorrectiveAction(), black16));
                            document.add(new Paragraph("subject:"+bean2.getSubject(), black16));
                            document.add(new Paragraph("summary:"+bean2.getSummary(), black16));
                        }
                    }
                    for (VinInfoResponse.ServiceBulletinsBean bean3:bulletinsBeanList){
                        document.add(new Paragraph(bean3.getName(), black16));
                        for (VinInfoResponse.ServiceBulletinsBean.DataBeanX bean4:bean3.getData()){
                            document.add(new Paragraph("manufacturerCommunicationNumber:"+bean4.getManufacturerCommunicationNumber(), black16));
                            document.add(new Paragraph("communicationDate:"+bean4.getCommunicationDate(), black16));
                            document.add(new Paragraph("description:"+bean4.getDescription(), black16));
                            document.add(new Paragraph("summary:"+bean4.getSummary(), black16));
                        }
                    }
                    // Closing the document writes the remaining PDF content into fos, so it must
                    // come before the stream is flushed and closed; only after that is the file
                    // complete for sharing.
                    document.close();
                    fos.flush();
                    fos.close();
                    //跳转到分享页面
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
     * Created while the activity is constructed on the UI thread, so its callback runs on the main
     * looper even when the worker thread posts to it.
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
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // CommUtils.getUriForFile turns the saved path into a Uri, and the read-grant
                    // flag lets the app picked in the chooser open it.
                    intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext, new File((String) msg.obj)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; that method is not
            // overridden here.
            return false;
        }
    });
}
