/*
 * Looks up a vehicle trouble code through the API and shows its definition and possible causes in
 * an expandable list. Optionally it translates both parts, and it exports the shown content as a
 * PDF that is handed to a share chooser. mCauseBeans is the state shared by the list adapter, the
 * PDF writer and the translation callbacks. In that list index 0 is the definition and index 1 is
 * the causes. The PDF is written on a worker thread, which reports start, success and failure back
 * to the UI thread through mHandler messages.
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
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.CauseBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.CauseElvAdapter;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.dialog.TranslateDialog;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.net.response.CauseResponse;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.utils.translate.TranslateCallback;
import com.belbelor.faslinkX2.utils.translate.TranslateUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RepairReportActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Message codes for mHandler: the PDF thread sends START before work begins, then RESULT
     * carrying the file path in obj, or FAIL.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    private FrameLayout mFlVin;
    private ImageView mIvTranslate;
    private TextView mTvVin;
    private TextView mTvCode;
    private ExpandableListView mElvCause;
    private CauseElvAdapter mElvAdapter;
    private String mCode;
    /**
     * Backs the adapter; getCause adds the definition at index 0 and the causes at index 1, and
     * the PDF export and both translation callbacks rely on that order.
     */
    private List<CauseBean> mCauseBeans;
    /**
     * Kept from the last successful lookup so translations always start from the English text in
     * the response, never from already translated list contents.
     */
    private CauseResponse mResponse;
    private String mVin;
    private String mYear;
    private String mMake;
    private String mModel;
    /**
     * 0 means a VIN is present: the VIN row is shown on screen and the PDF gets the year, make and
     * model block; other values skip both.
     */
    private int mType;
    /**
     * Coordinates the two parallel translation callbacks: reset to false before translating, set
     * to true by whichever finishes first, so the one finishing second closes the progress dialog.
     */
    private boolean mFlag;

    /**
     * Passes the vehicle data and the code as extras under the same keys that initData reads back.
     */
    public static void actStart(Context context, String vin, String model, String make, String year, String code, int type)
    {
        Intent intent = new Intent(context, RepairReportActivity.class);
        intent.putExtra("vin", vin);
        intent.putExtra("model", model);
        intent.putExtra("make", make);
        intent.putExtra("code", code);
        intent.putExtra("year", year);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_report);

        // initView must run first, because initData writes into the views and getCause reads the
        // code back from mTvCode.
        initView();
        initData();
    }

    private void initView()
    {
        TitleBar titleBar = findViewById(R.id.title_repair_report_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        mElvCause = findViewById(R.id.elv_cause_repair_report_activity);
        mTvVin = findViewById(R.id.tv_vin_repair_report_activity);
        mTvCode = findViewById(R.id.tv_code_repair_report_activity);
        mIvTranslate = findViewById(R.id.iv_translate_repair_report_activity);
        mFlVin = findViewById(R.id.fl_vin_repair_report_activity);
        mIvTranslate.setOnClickListener(this);

        mCauseBeans = new ArrayList<>();
        // The adapter is given this same list instance, so later adds and replacements in
        // mCauseBeans appear after notifyDataSetChanged without a new adapter.
        mElvAdapter = new CauseElvAdapter(this, mCauseBeans);
        mElvCause.setAdapter(mElvAdapter);
    }

    private void initData()
    {
        Intent intent = getIntent();
        // A missing type extra defaults to 0, which shows the VIN row.
        mType = intent.getIntExtra("type", 0);
        mVin = intent.getStringExtra("vin");
        if (mType == 0)
        {
            mTvVin.setText(mVin);
            mFlVin.setVisibility(View.VISIBLE);
        }
        mCode = intent.getStringExtra("code");
        mTvCode.setText(mCode);
        mYear = intent.getStringExtra("year");
        mMake = intent.getStringExtra("make");
        mModel = intent.getStringExtra("model");

        // Runs after mTvCode.setText, since the request takes the code from that view.
        getCause();

    }

    private void getCause()
    {
        // The progress dialog opened here is closed in both onResponse and onFailure.
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("code", mTvCode.getText().toString());
        VinBean vinBean = FlApplication.sInstance.getVin();
        if (vinBean != null)
        {
            String model = vinBean.getModel();
            // A missing model is sent as an empty string, so "car" is present whenever a VIN bean
            // exists and absent only when there is none.
            if (model == null)
            {
                model = "";
            }
            map.put("car", model);
        }
        RetrofitManager.getAPIService().getCodeInfo(map).enqueue(new Callback<CauseResponse>() {
            @Override
            public void onResponse(Call<CauseResponse> call, Response<CauseResponse> response)
            {
                dismissDialog();
                // Only API code 0 is treated as success; a null body or any other code leaves the
                // list empty after the dialog is closed.
                if (response.body() != null && response.body().getCode() == 0)
                {
                    mResponse = response.body();

                    List<CauseResponse.DataBean> data = response.body().getData();
                    // Only the first data entry is used, and nothing is added when the list is
                    // empty.
                    if (data.size() > 0)
                    {
                        CauseResponse.DataBean bean = data.get(0);
                        String description = bean.getDescription();
                        CauseBean causeDefinition = new CauseBean();
                        causeDefinition.setTitle(getResources().getString(R.string.code_definition));
                        causeDefinition.setContents(Arrays.asList(description));
                        mCauseBeans.add(causeDefinition);
                        String causes = bean.getCause();
                        // Each line becomes one cause, e.g. "a\nb\nc" gives three entries and the
                        // group title "3 " followed by the possible-causes string.
                        String[] causeArray = causes.split("\n");
                        int length = causeArray.length;
                        CauseBean causesBean = new CauseBean();
                        causesBean.setTitle(length + " " + getString(R.string.possible_causes));
                        causesBean.setContents(Arrays.asList(causeArray));
                        mCauseBeans.add(causesBean);
                        mElvAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<CauseResponse> call, Throwable t)
            {
                dismissDialog();
            }
        });
    }

    private void share()
    {
        // Without loaded content there is nothing to export, so a message dialog is shown instead
        // of writing an empty PDF.
        if (mCauseBeans.size() == 0)
        {
            CommonDialog dialog = new CommonDialog(this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();

    }

    private void turnToPdf()
    {
        // The export folder is created on first use; mkdirs also creates missing parent
        // directories.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File fileDir = new File(path);
        if (!fileDir.exists())
        {
            fileDir.mkdirs();
        }

        //自定义Pdf文件名
        long time = System.currentTimeMillis();
        //转换为时间类型
        Date date = new Date(time);
        //设置需要的时间格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        //使用当前时间命名
        String filename = "Repair-" + formatter.format(date);

        // Final so the worker thread can use it; the name changes once per second, following the
        // timestamp format above.
        final String pdfAddress = path + File.separator + filename + ".pdf";

        //往主线程发送消息开启圆形进度条
        mHandler.sendEmptyMessage(PDF_SAVE_START);

        // The iText work runs off the UI thread; the UI thread learns the outcome only through
        // mHandler messages.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {//创建一个pdf
                Document doc = new Document();
                try
                {
                    //创建文件输出流
                    FileOutputStream outputStream = new FileOutputStream(pdfAddress);
                    //创建pdf写实例
                    PdfWriter pdfWriter = PdfWriter.getInstance(doc, outputStream);
                    //BASE FONT
                    BaseFont bfChinese = BaseFont.createFont();
                    //标题字体大小
                    Font fontTitle = new Font(bfChinese, 16, Font.BOLD);
                    //内容字体大小
                    Font fontContext = new Font(bfChinese, 16, Font.NORMAL);
                    // 自定义头尾
                    String code = mTvCode.getText().toString();
                    // The title goes to the Header page event, which is registered before doc.open
                    // so it applies from the first page.
                    String title = code + " Repair Report";
                    pdfWriter.setPageEvent(new Header(title));
                    pdfWriter.setPageEvent(new Footer());
                    // 设置viewer preferences
                    pdfWriter.setViewerPreferences(PdfWriter.PageLayoutOneColumn);

                    // iText order is left, right, top, bottom, in points.
                    doc.setMargins(36, 36, 70, 70);   // 不好控制，用空格回车代替
                    //打开文档
                    doc.open();
                    // Reuses the date taken for the file name, so the time printed in the document
                    // matches the name.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式

                    doc.add(new Paragraph(df.format(date), fontContext));
                    // The vehicle block is written only for type 0, matching the VIN row on
                    // screen.
                    if (mType == 0)
                    {
                        doc.add(new Paragraph("VIN:    " + mVin, fontTitle));
                        doc.add(new Paragraph(" "));

                        Paragraph paragraph = new Paragraph();
                        Phrase title1 = new Phrase("Model Year:    ", fontTitle);
                        Phrase content1 = new Phrase(mYear, fontContext);
                        paragraph.add(title1);
                        paragraph.add(content1);
                        doc.add(paragraph);
                        doc.add(new Paragraph(" "));

                        Paragraph paragraph2 = new Paragraph();
                        Phrase title2 = new Phrase("Make:    ", fontTitle);
                        Phrase content2 = new Phrase(mMake, fontContext);
                        paragraph2.add(title2);
                        paragraph2.add(content2);
                        doc.add(paragraph2);
                        doc.add(new Paragraph(" "));

                        Paragraph paragraph3 = new Paragraph();
                        Phrase title3 = new Phrase("Model:    ", fontTitle);
                        Phrase content3 = new Phrase(mModel, fontContext);
                        paragraph3.add(title3);
                        paragraph3.add(content3);
                        doc.add(paragraph3);
                        doc.add(new Paragraph(" "));
                        doc.add(new LineSeparator());
                    }
                    doc.add(new Paragraph(code + " Code Definition: ", fontTitle));
                    // The definition is mCauseBeans index 0, as the screen shows it (translated or not).
                    doc.add(new Paragraph(mCauseBeans.get(0).getContents().get(0), fontContext));
                    doc.add(new Paragraph(" "));

                    List<String> causesList = new ArrayList<>();
                    // share() returns early on an empty list, so index 0 exists above; the causes
                    // entry may be absent, giving a count of 0 and no bullets.
                    if (mCauseBeans.size() > 1)
                    {
                        causesList = mCauseBeans.get(1).getContents();
                    }
                    doc.add(new Paragraph(causesList.size() + " Possible Cause: ", fontTitle));
                    for (String cause : causesList)
                    {
                        doc.add(new Paragraph("· " + cause, fontContext));
                        doc.add(new Paragraph(" "));
                    }
                    doc.add(new Paragraph(" "));
                    doc.add(new Paragraph(" "));
                    doc.add(new Paragraph(" "));
                    doc.add(new Paragraph("Disclaimer", fontTitle));
                    doc.add(new Paragraph("The Possible Causes outlined above may or may not be the cause of your vehicle trouble code(s)being triggered.", fontContext));
                    doc.add(new Paragraph("The Reported Fixes listed are suggestions only,and a fix is not guaranteed by performing any of the above potential solutions.The trouble code summary data may help you pinpoint the type of repair facility that should be consulted. It is strongly recommended that you consult with a knowledgeable professional repair facility for proper diagnosis and repair of trouble code issues.This information is provided without warranty and is subject to the Terms of Use posted at www.faslinkX.com Reproduction of this information or any portion thereof constitutes infringement of copyright.", fontContext));
                    //关闭文档
                    doc.close();
                    outputStream.flush();
                    outputStream.close();

                    //发送消息，关闭圆形进度条
                    Message msg = Message.obtain();
                    // The handler needs the path to build the share Uri.
                    msg.obj = pdfAddress;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);
                } catch (Exception e)
                {
                    // Any failure, including a folder that could not be created, ends in a FAIL
                    // message so the dialog still closes and a toast is shown.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();

    }

    /**
     * Built during activity construction, so it is bound to the main thread's looper and
     * handleMessage runs dialog and intent work on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/pdf");
                    // CommUtils turns the file into a Uri, and the read-permission flag lets the
                    // chosen app open it.
                    Uri uriForFile = CommUtils.getUriForFile(mContext, new File((String) msg.obj));
                    share.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }
            return false;
        }
    });

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        // The title bar's left image closes the screen, the right image exports and shares, and
        // the translate icon opens the language picker.
        switch (v.getId())
        {
            case R.id.leftImage:
                finish();
                break;
            case R.id.rightImage:
                share();
                break;
            case R.id.iv_translate_repair_report_activity:
                TranslateDialog dialog = new TranslateDialog(this, new TranslateDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String to)
                    {
                        showDialog();
                        // Both translations run at once; mFlag makes the second callback to arrive
                        // close the shared dialog.
                        mFlag = false;
                        googleTranslate(to);
                        googleTranslate1(to);
                    }
                });
                dialog.show();
                break;
        }
    }

    private void googleTranslate(String to)
    {
        // Translation needs a loaded response with at least one data entry; without one neither
        // translation calls back, so the dialog is closed here.
        if (mResponse == null  || mResponse.getData().size() == 0)
        {
            dismissDialog();
            return;
        }
        String origin = mResponse.getData().get(0).getDescription();
        TranslateCallback callback = new TranslateCallback() {
            @Override
            public void onTranslateDone(String response)
            {
                if (mFlag)
                {
                    dismissDialog();
                }

                if (mCauseBeans.size() > 0)
                {
                    // The definition is replaced in place; the list made by Arrays.asList supports
                    // set, though not add.
                    mCauseBeans.get(0).getContents().set(0, response);
                }
                mElvAdapter.notifyDataSetChanged();
                mFlag = true;
            }
        };
        TranslateUtil translateUtil = new TranslateUtil();
        translateUtil.translate(this, "en", to, origin, callback);
    }

    /**
     * Translates the causes text; when the guard fails it returns without closing the dialog,
     * because googleTranslate checks the same condition first and has already closed it.
     */
    private void googleTranslate1(String to)
    {
        if (mResponse == null  || mResponse.getData().size() == 0)
        {
            return;
        }
        String origin = mResponse.getData().get(0).getCause();
        // Newlines become a marker character so the whole cause list goes out as one request and
        // the reply can be split back into the same entries.
        origin = origin.replaceAll("\n", "▼");
        TranslateCallback callback = new TranslateCallback() {
            @Override
            public void onTranslateDone(String response)
            {
                if (mFlag)
                {
                    dismissDialog();
                }
                try
                {
                    String[] split = response.split("▼");
                    // For example "a▼b" becomes two causes; if the list has no causes entry,
                    // get(1) throws, the exception is caught, and mFlag is still set so the dialog
                    // can close.
                    mCauseBeans.get(1).setContents(Arrays.asList(split));
                    mElvAdapter.notifyDataSetChanged();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                mFlag = true;
            }
        };
        TranslateUtil translateUtil = new TranslateUtil();
        translateUtil.translate(this, "en", to, origin, callback);
    }
}
