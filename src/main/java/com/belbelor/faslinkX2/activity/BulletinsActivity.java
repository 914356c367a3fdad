/*
 * Shows a vehicle's service-bulletin groups in an expandable list and can render them into a PDF
 * that is handed to the system share sheet. The caller passes the groups through the static list
 * that actStart sets and the VIN as an intent extra, and initView gives both to the adapter.
 * Tapping the right title-bar image runs share, which either reports that there is no data or
 * starts turnToPdf. That method writes the file on a worker thread and posts messages to mHandler,
 * which shows a dialog at the start and opens the chooser once the file is written.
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

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.BulletinsAdapter;
import com.belbelor.faslinkX2.dialog.CommonDialog;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BulletinsActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView mLv;
    /**
     * Static so that actStart can hand the list to the new instance without putting it into the
     * intent. It must be set before onCreate runs, and the adapter, the empty check in share and
     * the PDF loop all read this same list.
     */
    public static List<VinInfoResponse.ServiceBulletinsBean> mData;
    private BulletinsAdapter mAdapter;
    private String mVin;
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Stores the list in the static field and passes only the VIN, as the "vin" extra that
     * initView reads back.
     */
    public static void actStart(Context context, List<VinInfoResponse.ServiceBulletinsBean> data, String vin) {
        Intent intent = new Intent(context, BulletinsActivity.class);
        // A missing list is shown as an empty one.
        mData = data != null ? data : new ArrayList<>();
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalls);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_recalls_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        titleBar.titleText.setText(R.string.service_bulletins);
        mLv = (ExpandableListView) findViewById(R.id.lv_recalls_activity);
        mVin = getIntent().getStringExtra("vin");
        mAdapter = new BulletinsAdapter(this, mData, mVin);
        mLv.setAdapter(mAdapter);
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
        // An empty list shows a message dialog with its buttons hidden and returns, so no empty
        // PDF is written.
        if (mData.size() == 0) {
            CommonDialog commonDialog = new CommonDialog(this, getString(R.string.no_data));
            commonDialog.hideButton();
            commonDialog.show();
            return;
        }
        turnToPdf();
    }

    private void turnToPdf() {
        final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File f = new File(rootDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // The same Date supplies the file-name stamp and the timestamp printed inside the PDF, so
        // the two match. The "yyyyMMdd_HHmmss" name changes only once per second, so a second save
        // within the same second opens the same path and FileOutputStream overwrites the first
        // file.
        final Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdf_address = rootDir + File.separator + "ServiceBulletins-" + format.format(date) + ".pdf";
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try {
                    final FileOutputStream outputStream = new FileOutputStream(pdf_address);
                    // The writer must be bound to the document, and the page events and margins
                    // set, before document.open, so the header, footer and margins apply from the
                    // first page. Margins are in points, 72 to the inch: 36 at the sides and 70 at
                    // the top and bottom.
                    final PdfWriter writer = PdfWriter.getInstance(document, outputStream);
                    // Called with no arguments, createFont gives iText's default Helvetica; the
                    // sizes 18 bold, 16 and 14 rank group names, bulletin numbers and
                    // descriptions.
                    BaseFont baseFontOne = BaseFont.createFont();
                    Font titleFont = new Font(baseFontOne, 18, Font.BOLD);
                    Font subtitleFont = new Font(baseFontOne, 16, Font.NORMAL);
                    Font subtitleFont2 = new Font(baseFontOne, 14, Font.NORMAL);
                    Header header = new Header("Service Bulletins Report");
                    Footer footer = new Footer();
                    writer.setPageEvent(header);
                    writer.setPageEvent(footer);
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    document.setMargins(36f, 36f, 70f, 70f);
                    document.open();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    document.add(new Paragraph(dateFormat.format(date), subtitleFont));
                    document.add(new Paragraph("VIN: " + mVin, subtitleFont));
                    // For each group the PDF gets its name as a bold heading, then each bulletin's
                    // communication number and description, then a one-space paragraph as a gap
                    // before the next group.
                    for (VinInfoResponse.ServiceBulletinsBean serviceBulletinsBean : mData) {
                        Paragraph group = new Paragraph(serviceBulletinsBean.getName(), titleFont);
                        document.add(group);
                        List<VinInfoResponse.ServiceBulletinsBean.DataBeanX> bulletins = serviceBulletinsBean.getData();
                        for (VinInfoResponse.ServiceBulletinsBean.DataBeanX dataBeanX : bulletins) {
                            Paragraph data1 = new Paragraph(dataBeanX.getManufacturerCommunicationNumber(), subtitleFont);
                            Paragraph data2 = new Paragraph(dataBeanX.getDescription(), subtitleFont2);
                            document.add(data1);
                            document.add(data2);
                        }
                        Paragraph blank = new Paragraph(" ");
                        document.add(blank);
                    }
                    // Closing the document writes out the remaining PDF data. Only after that is
                    // the path posted, so the share target receives a finished file.
                    document.close();
                    outputStream.flush();
                    outputStream.close();
                    Message message = Message.obtain();
                    message.obj = pdf_address;
                    message.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(message);
                } catch (DocumentException | IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();
    }

    /**
     * Built while the activity is constructed, so it binds to the main thread's Looper and runs
     * its callback there even when the worker thread posts to it.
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
                    // CommUtils turns the path carried in obj into a URI, and
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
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
            return false;
        }
    });

}
