/*
 * Shows the recall campaigns for one VIN in an expandable list. On the share button, it writes
 * them into a timestamped PDF on external storage and offers that file through the system share
 * chooser. Data arrives only through the bundle built by actStart and is copied into mData, which
 * both the adapter and the PDF writer read. The PDF is built on a worker thread. The main-thread
 * Handler gets a start message before the thread runs and a result message with the file path once
 * the document is closed; only the result message launches the share intent.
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
import android.os.Parcelable;
import android.view.View;
import android.widget.ExpandableListView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.RecallsAdapter;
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

public class RecallsActivity extends BaseActivity implements View.OnClickListener {
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;
    /**
     * Backs the adapter by reference: initView fills this same list in place, so the adapter sees
     * its contents, and share() treats an empty list as no data.
     */
    private List<VinInfoResponse.RecallBean> mData;
    private ExpandableListView mLv;

    private RecallsAdapter mAdapter;
    private String mVin;

    /**
     * Built on the main thread with no explicit Looper, so its callback runs on the UI thread; the
     * PDF worker posts here instead of touching views itself.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    // msg.obj holds the absolute PDF path set by the worker; the file gets a Uri
                    // from CommUtils, and read permission goes to whichever app the user picks.
                    dismissDialog();

                    // 分享生成的PDF
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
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
     * Starts the screen with the recalls and VIN packed into a nested bundle under the key
     * "bundle". The list must be an ArrayList of Parcelable items, otherwise the cast throws
     * ClassCastException.
     */
    public static void actStart(Context context, List<VinInfoResponse.RecallBean> info, String vin) {
        Intent intent = new Intent(context, RecallsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("info", (ArrayList<? extends Parcelable>) info);
        bundle.putString("vin", vin);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalls);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_recalls_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        mLv = findViewById(R.id.lv_recalls_activity);

        // Expects the nested bundle written by actStart; if the screen is started another way this
        // is null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        mVin = bundle.getString("vin");
        // The adapter is created with the empty list first and the recalls are added afterwards,
        // so a null or empty extra simply leaves the list empty.
        mData = new ArrayList<>();
        mAdapter = new RecallsAdapter(this, mData, mVin);
        mLv.setAdapter(mAdapter);
        List<VinInfoResponse.RecallBean> info = bundle.getParcelableArrayList("info");
        if (info != null && info.size() > 0) {
            mData.addAll(info);
            mAdapter.notifyDataSetChanged();
        }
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

    private void share() {
        // With no recalls no PDF is written; a message dialog with its button hidden is shown
        // instead.
        if (mData.size() == 0) {
            CommonDialog dialog = new CommonDialog(this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();
    }

    private void turnToPdf() {

        // Output goes to a faslinkX folder at the external storage root; the mkdirs result is not
        // checked, so a failure surfaces later as FileNotFoundException in the worker.
        String externalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String targetPath = externalStorageDirectoryPath + "/faslinkX";
        // 判断文件夹是否存在,如果不存在就创建，否则不创建
        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        // One timestamp feeds both the file name and the date line inside the PDF, so they
        // always agree. The name is Recalls- followed by eight date digits, an underscore and six
        // time digits; two exports in the same second get the same name and the second overwrites
        // the first.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String namePrefix = "Recalls-";
        String pdfPath = targetPath + File.separator + namePrefix + format.format(date) + ".pdf";
        // Sent before the thread starts, so the dialog message is queued ahead of any result
        // message.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                FileOutputStream fos;
                try {

                    fos = new FileOutputStream(pdfPath);

                    // The writer must be bound to the document before open(); page events and
                    // viewer preferences are registered here so they apply from the first page.
                    PdfWriter writer = PdfWriter.getInstance(document, fos);

                    // createFont() with no arguments gives iText's default base font; the three
                    // Font objects below differ only in size and style.
                    BaseFont bfChinese = BaseFont.createFont();
                    Font headfont = new Font(bfChinese, 18, Font.BOLD);// 标题字体
                    Font subjectfont = new Font(bfChinese, 14, Font.NORMAL);// 主题字体
                    Font font = new Font(bfChinese, 16, Font.NORMAL);// 正文字体

                    Header header = new Header("Recalls Report");
                    writer.setPageEvent(header);
                    writer.setPageEvent(new Footer());

                    //设置打开文件显示模式
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    //设置页边距
                    document.setMargins(36, 36, 70, 70);
                    document.open();

                    Date d = new Date(time);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Paragraph datepara = new Paragraph(sdf.format(d), font);
                    document.add(datepara);

                    Paragraph vinpara = new Paragraph("VIN: " + mVin, font);
                    document.add(vinpara);

                    // Each recall becomes a bold heading followed, for every campaign in its data
                    // list, by the campaign number and its subject; getData() must not return null
                    // or the inner loop throws.
                    for (VinInfoResponse.RecallBean recall : mData) {
                        Paragraph titleParagraph = new Paragraph(recall.getName(), headfont);
                        document.add(titleParagraph);

                        List<VinInfoResponse.RecallBean.DataBean> data = recall.getData();

                        for (VinInfoResponse.RecallBean.DataBean datum : data) {
                            Paragraph item = new Paragraph(datum.getNhtsaCampaignNumber(), font);
                            document.add(item);
                            Paragraph subjectpara = new Paragraph(datum.getSubject(), subjectfont);
                            document.add(subjectpara);
                        }

                        // A single-space paragraph leaves a blank line between recalls.
                        document.add(new Paragraph(" "));
                    }


                    // Closing the document writes the rest of the PDF; the path is sent to the
                    // Handler only after this, so the share sheet never receives a partly written
                    // file.
                    document.close();
                    fos.flush();
                    fos.close();
                    Message msg = Message.obtain();
                    msg.obj = pdfPath;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);

                } catch (DocumentException | IOException e) {
                    // On any failure the stack trace is printed and PDF_SAVE_FAIL is sent instead
                    // of PDF_SAVE_RESULT, so no share chooser opens.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }

            }
        }).start();
    }

}
