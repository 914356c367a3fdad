/*
 * Shows one service bulletin, received as a Parcelable "info" extra together with the VIN, in the
 * title bar and a set of text views, and can export it as a one-bulletin PDF for sharing. Tapping
 * the right title-bar image calls share, which goes straight to turnToPdf. That method picks a
 * timestamped path, posts PDF_SAVE_START to mHandler and writes the file on a worker thread,
 * posting PDF_SAVE_RESULT with the path when it is done. mHandler runs on the main thread, where
 * it shows a dialog at the start and opens the share chooser on the result.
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
import java.util.Locale;

public class BulletinsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "info" extra in initView and used at once to fill the views, then read again
     * by the worker thread when exporting.
     */
    private VinInfoResponse.ServiceBulletinsBean.DataBeanX mData;
    private String mVin;
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Both values travel as intent extras, under the keys "info" and "vin" that initView reads
     * back.
     */
    public static void actStart(Context context, VinInfoResponse.ServiceBulletinsBean.DataBeanX data, String vin) {
        Intent intent = new Intent(context, BulletinsDetailActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletins_detail);
        initView();
    }

    private void initView() {
        mData = getIntent().getParcelableExtra("info");
        mVin = getIntent().getStringExtra("vin");
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bulletins_detail_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        TextView tv_num = (TextView) findViewById(R.id.tv_num_bulletins_detail_activity);
        TextView tv_date = (TextView) findViewById(R.id.tv_date_bulletins_detail_activity);
        TextView tv_summary = (TextView) findViewById(R.id.tv_summary_bulletins_detail_activity);
        TextView tv_component = (TextView) findViewById(R.id.tv_component_bulletins_detail_activity);

        // The communication number serves both as the screen title and as the first field.
        titleBar.titleText.setText(mData.getManufacturerCommunicationNumber());
        tv_num.setText(mData.getManufacturerCommunicationNumber());
        tv_date.setText(mData.getCommunicationDate());
        tv_summary.setText(mData.getSummary());
        tv_component.setText(mData.getDescription());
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
        // Goes straight to the export, since this screen holds a single bulletin and nothing is
        // checked first.
        turnToPdf();
    }

    private void turnToPdf() {
        final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File f = new File(rootDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        // Uses the same one-second stamp as the list screen, but the "ServiceBulletinsDetail-"
        // prefix keeps the two exports' names apart when both are saved in the same second.
        final Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdf_address = rootDir + File.separator + "ServiceBulletinsDetail-" + format.format(date) + ".pdf";
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try (FileOutputStream outputStream = new FileOutputStream(pdf_address)) {
                    // Page events, the viewer preference and the margins (36 pt at the sides, 70
                    // pt at the top and bottom) are set before document.open, so they take effect
                    // from the first page.
                    final PdfWriter writer = PdfWriter.getInstance(document, outputStream);
                    BaseFont baseFontOne = BaseFont.createFont();
                    Font subtitleFont = new Font(baseFontOne, 16, Font.NORMAL);
                    Header header = new Header("Service Bulletins Detail Report");
                    Footer footer = new Footer();
                    writer.setPageEvent(header);
                    writer.setPageEvent(footer);
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    document.setMargins(36f, 36f, 70f, 70f);
                    document.open();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    document.add(new Paragraph(dateFormat.format(date), subtitleFont));
                    document.add(new Paragraph("VIN: " + mVin, subtitleFont));
                    // Each field is written as a labelled line. The summary and description labels
                    // sit on their own lines above their text, and everything uses the 16 pt font.
                    document.add(new Paragraph("Manufacturer Communication Number: " + mData.getManufacturerCommunicationNumber(), subtitleFont));
                    document.add(new Paragraph("Date: " + mData.getCommunicationDate(), subtitleFont));
                    document.add(new Paragraph("Summary: ", subtitleFont));
                    document.add(new Paragraph(mData.getSummary(), subtitleFont));
                    document.add(new Paragraph("Description: ", subtitleFont));
                    document.add(new Paragraph(mData.getDescription(), subtitleFont));
                    // The document is closed before the stream, and the path is posted only after
                    // that, so the chooser always gets a finished file.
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
     * Created on the main thread during construction, so messages from the worker are handled
     * there, where the dialog and startActivity can run.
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
                    // CommUtils turns the file path carried in obj into a URI, and the
                    // read-permission flag lets the receiving app open it.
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
