/*
 * Shows one recall campaign for a VIN: its subject, report date, summary, consequence and
 * corrective action. From the share button, it writes the same fields into a timestamped PDF and
 * opens the system share chooser for it. The campaign and VIN come only from the intent extras set
 * by actStart and are read once in initView into mData and mVin, which the PDF worker later reads.
 * PDF creation runs on a background thread. A main-thread Handler shows a dialog on the start
 * message, and on the result message with the file path it dismisses the dialog and launches the
 * share intent.
 */
package com.belbelor.faslinkX2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.net.response.VinInfoResponse;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecallsDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Set once in initView and never null-checked; both the screen and the PDF assume the extra
     * was present.
     */
    private VinInfoResponse.RecallBean.DataBean mData;
    private String mVin;

    /**
     * Created on the main thread with no Looper given, so handleMessage runs on the UI thread and
     * can show dialogs and start activities on the worker's behalf.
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

                    // 分享生成的PDF
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // The worker's absolute file path arrives in msg.obj; the read-grant flag lets
                    // the chosen app open the Uri.
                    Uri u = CommUtils.getUriForFile(mContext, new File((String) msg.obj));
                    intent.putExtra(Intent.EXTRA_STREAM, u);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;

            }
            return false;
        }
    });


    /**
     * Unlike the list screen, the campaign and VIN go straight into the intent extras, so initView
     * reads them with getParcelableExtra and getStringExtra.
     */
    public static void actStart(Context context, VinInfoResponse.RecallBean.DataBean data, String vin) {
        Intent intent = new Intent(context, RecallsDetailActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalls_detail);
        initView();
    }

    private void initView() {
        // If the screen is started without the info extra, mData is null and the getter calls
        // below throw NullPointerException.
        mData = getIntent().getParcelableExtra("info");
        mVin = getIntent().getStringExtra("vin");

        TitleBar titleBar = findViewById(R.id.title_recalls_detail_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        TextView tvSubject = findViewById(R.id.tv_subject_recalls_detail_activity);
        TextView tvDate = findViewById(R.id.tv_date_recalls_detail_activity);
        TextView tvSummary = findViewById(R.id.tv_summary_recalls_detail_activity);
        TextView tvConsequence = findViewById(R.id.tv_consequence_recalls_detail_activity);
        TextView tvCorrectiveAction = findViewById(R.id.tv_correctiveaction_recalls_detail_activity);

        // The campaign number becomes the title bar text, and the subject is prefixed with the
        // localized subject label plus a space.
        titleBar.titleText.setText(mData.getNhtsaCampaignNumber());
        tvSubject.setText(getString(R.string.subject) + " " + mData.getSubject());
        tvDate.setText(mData.getReportReceivedDate());
        tvSummary.setText(mData.getSummary());
        tvConsequence.setText(mData.getConsequence());
        tvCorrectiveAction.setText(mData.getCorrectiveAction());
    }

    @Override
    public void onClick(View v) {
        // rightImage2 also gets this listener but has no case here, so its taps fall to default
        // and are ignored.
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

    /**
     * No empty check here, because mData holds a single campaign rather than a list.
     */
    private void share() {

        turnToPdf();
    }

    private void turnToPdf() {

        // Same folder as the list export; a failed mkdirs shows up later as FileNotFoundException
        // in the worker.
        String externalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetPath = externalStorageDirectoryPath + "/faslinkX";
        // 判断文件夹是否存在,如果不存在就创建，否则不创建
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        // The name is RecallsDetail- plus the yyyyMMdd_HHmmss time, so its prefix differs from the
        // list export's in the shared folder; two exports in one second reuse the name and the
        // later one overwrites.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String namePrefix = "RecallsDetail-";
        String pdfPath = targetPath + File.separator + namePrefix + format.format(date) + ".pdf";
        // Queued before the worker starts, so the dialog shows ahead of the result.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(pdfPath);
                    // Binding the writer and registering the header and footer page events must
                    // happen before open() so they apply from the first page.
                    PdfWriter writer = PdfWriter.getInstance(document, fos);

                    // Only one 16-point font is used, so labels and body text look alike and
                    // differ only by their label wording.
                    BaseFont bfChinese = BaseFont.createFont();
                    Font font = new Font(bfChinese, 16, Font.NORMAL);// 正文字体

                    Header header = new Header("Recalls Detail Report");
                    writer.setPageEvent(header);
                    writer.setPageEvent(new Footer());

                    //设置打开文件显示模式
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    //设置页边距
                    document.setMargins(36, 36, 70, 70);
                    document.open();

                    // Fields follow a fixed order: VIN, subject and date each on one labeled line,
                    // then summary, consequence and corrective action, each as a label paragraph
                    // followed by its text paragraph.
                    Paragraph vinPara = new Paragraph("VIN: "+ mVin, font);
                    document.add(vinPara);

                    Paragraph subjectPara = new Paragraph("Subject: "+ mData.getSubject(), font);
                    document.add(subjectPara);

                    Paragraph datePara = new Paragraph("Date: "+ mData.getReportReceivedDate(), font);
                    document.add(datePara);

                    Paragraph summaryTitlePara = new Paragraph("Summary: " , font);
                    document.add(summaryTitlePara);

                    Paragraph summaryPara = new Paragraph(mData.getSummary(), font);
                    document.add(summaryPara);

                    Paragraph consequenceTitlePara = new Paragraph("Consequence: ", font);
                    document.add(consequenceTitlePara);

                    Paragraph consequencePara = new Paragraph(mData.getConsequence(), font);
                    document.add(consequencePara);

                    Paragraph correctiveActiveTitlePara = new Paragraph("Corrective Active: ", font);
                    document.add(correctiveActiveTitlePara);

                    Paragraph correctiveActivePara = new Paragraph(mData.getCorrectiveAction(), font);
                    document.add(correctiveActivePara);

                    // Closing finishes the PDF; only then is its path handed to the Handler, so
                    // the share sheet gets a complete file.
                    document.close();
                    fos.flush();
                    fos.close();
                    Message msg = Message.obtain();
                    msg.obj = pdfPath;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);

                } catch (DocumentException | IOException e) {
                    // Failures are printed and told to the user; no result message is sent, so
                    // the share chooser does not open.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }

            }
        }).start();

    }
}
