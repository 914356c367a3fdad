/*
 * Reads diagnostic trouble codes from a vehicle through the OBD service and shows them in an
 * expandable list, grouped as confirmed, pending and permanent. Each group's explanations are then
 * filled in from a server lookup. When the service connects, getData queues a VIN command and then
 * a total-codes command. Its callback refills the three lists and sends one lookup per non-empty
 * group, which patches explanations in place. VIN entry and scan results refresh the
 * application-wide VinBean through getModelAndYear; sharing builds a PDF on a worker thread and
 * hands the path to mHandler, and onDestroy stores confirmed and pending codes as a scan report.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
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
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.ReadCodesAdapter;
import com.belbelor.faslinkX2.command.common.ClearTroubleCodeObdCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.VinObdCommand;
import com.belbelor.faslinkX2.command.control.TroubleCodesTotalObdCommand;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.inter.SimpleTextWatcher;
import com.belbelor.faslinkX2.model.ScanReport;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.net.response.CauseResponse;
import com.belbelor.faslinkX2.net.response.ModelResponse;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.utils.db.ScanReportService;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener so the six header and button views set up in initView share one
 * onClick switch.
 */
public class ReadCodesActivity extends BaseObdActivity implements View.OnClickListener {
    private static final String TAG = ReadCodesActivity.class.getSimpleName();
    /**
     * 确认的故障码集合
     */
    private List<TroubleCodeBean> mConfirmList;
    /**
     * 待确认的故障码集合
     */
    private List<TroubleCodeBean> mPendingList;
    /**
     * 永久性的故障码集合
     */
    private List<TroubleCodeBean> mPermanentList;
   /* * 确认的故障码集合  待确认的故障码集合   永久性的故障码集合*/
    private List<List<TroubleCodeBean>> mTotalCodes;

    private ExpandableListView mLv;
    private ReadCodesAdapter mAdapter;
    private EditText mEt;
    private String mVin;
    /**
     * Set when a read is queued and cleared only inside the trouble-codes callback, so extra scan
     * taps or a clear-then-reread while a read is in flight return without queuing more jobs.
     */
    private boolean isReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readcodes);
        initView();
    }

    private void initView() {
        mEt = (EditText) findViewById(R.id.et_vin_readcodes_activity);
        mLv = (ExpandableListView) findViewById(R.id.lv_readcodes_activity);

        findViewById(R.id.iv_back_readcodes_activity).setOnClickListener(this);
        findViewById(R.id.iv_share_readcodes_activity).setOnClickListener(this);
        findViewById(R.id.iv_history_readcodes_activity).setOnClickListener(this);
        findViewById(R.id.iv_codescan_readcodes_activity).setOnClickListener(this);
        findViewById(R.id.tv_scan_readcodes_activity).setOnClickListener(this);
        findViewById(R.id.tv_clear_readcodes_activity).setOnClickListener(this);

        // The three group lists are created once and added to mTotalCodes in confirmed, pending,
        // permanent order, which is the 0/1/2 index getCodeInfo receives. The adapter holds these
        // same list objects, so later clear/add calls plus notifyDataSetChanged refresh the view
        // without a new adapter.
        mConfirmList = new ArrayList<>();
        mPendingList = new ArrayList<>();
        mPermanentList = new ArrayList<>();
        mTotalCodes = new ArrayList<>();
        mTotalCodes.add(mConfirmList);
        mTotalCodes.add(mPendingList);
         mTotalCodes.add(mPermanentList);
        mAdapter = new ReadCodesAdapter(this, mTotalCodes);
        mLv.setAdapter(mAdapter);
        //获取当前VIN
        VinBean vin = FlApplication.sInstance.getVin();
        // Compares against the literal text "null", not a null reference; any other value is kept
        // in mVin and shown in the field.
        if (!vin.getVin().equals("null")) {
            mVin = vin.getVin();
            mEt.setText(mVin);
        }
        // Added after the setText above, so showing the stored VIN does not start a lookup; later
        // setText calls in onActivityResult do pass through this watcher.
        mEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the text is exactly 17 characters, the same length
                // getModelAndYear requires; typing the 17th character triggers it, while an 18th
                // does not.
                if (s.length() == 17) {
                    //验证VIN号合法性
                    getModelAndYear(s.toString());
                }
            }
        });
        // This loading dialog stays up until the trouble-codes callback in getData dismisses it.
        showDialog();
    }

    //执行读取故障码命令
    private void getData() {
        if (isReading) return;
        isReading = true;
        // Read once before queuing, with 0 as the default, so the nested callback uses the
        // protocol type stored at scan time.
        final int protocolType = (int) PreferencesUtil.get(this, "extra_protocol_type", 0);
        // The VIN result is only logged; the codes command is queued from inside its callback, so
        // the two commands always run in this order.
        mService.addJobToQueue(new ObdCommandJob(new VinObdCommand(), c -> {
            Log.i(TAG, "VIN:" + c.getFormattedResult());
            TroubleCodesTotalObdCommand ttoc = new TroubleCodesTotalObdCommand();
            ttoc.setProtocolType(protocolType);
            mService.addJobToQueue(new ObdCommandJob(ttoc, c1 -> {
                // Cleared first so that a new scan can be started as soon as this result arrives.
                isReading = false;
                List<String> codes = ((TroubleCodesTotalObdCommand) c1).getCodes();
                List<String> pendingCodes = ((TroubleCodesTotalObdCommand) c1).getPendingCodes();
                List<String> permanentCodes = ((TroubleCodesTotalObdCommand) c1).getPermanentCodes();
                // Cleared and refilled rather than replaced, keeping the list objects shared with
                // mTotalCodes and the adapter.
                mConfirmList.clear();
                mPendingList.clear();
                 mPermanentList.clear();
                dismissDialog();
                for (int i = 0; i < codes.size(); i++) {
                    // "NA" is a placeholder explanation; updateDtcInfo replaces it for codes the
                    // server returns, and all other codes keep it.
                    mConfirmList.add(new TroubleCodeBean(codes.get(i), "NA"));
                }
                for (int i = 0; i < pendingCodes.size(); i++) {
                    mPendingList.add(new TroubleCodeBean(pendingCodes.get(i), "NA"));
                }
                 for(int i=0;i<permanentCodes.size();i++){
                     mPermanentList.add(new TroubleCodeBean(permanentCodes.get(i), "NA"));
                 }
                // Notified before the lookups, so the codes appear at once and explanations fill
                // in as responses arrive.
                mAdapter.notifyDataSetChanged();

                // The index must match the mTotalCodes order; for example pending codes use 1, so
                // their explanations land in mPendingList.
                getCodeInfo(codes, 0);
                getCodeInfo(pendingCodes, 1);
                getCodeInfo(permanentCodes, 2);
            }));
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy; if no scan finished, the lists are serialized empty.
        saveReport();
    }

    @Override
    protected void onServiceConnect() {
        // No dialog is shown here because initView already showed it for this first read.
        getData();
    }

    //请求服务器，获取故障码详细解释
    private void getCodeInfo(List<String> codes, final int index) {
        // Joins the codes with leading dashes and then drops the first character; for
        // ["P0300","P0171"] the string goes from "-P0300-P0171" to "P0300-P0171".
        String str = "";
        for (int i = 0; i < codes.size(); i++) {
            str += "-" + codes.get(i);
        }
        // An empty list leaves str empty (length 0), so no request is sent for that group.
        if (str.length() < 2) return;
        str = str.substring(1);
        Map<String, String> params = new HashMap<>();
        params.put("code", str);
        VinBean vin = FlApplication.sInstance.getVin();
        // The car parameter is added only when the make is not the literal "null"; the value sent
        // is the model.
        if (!vin.getMake().equals("null")) {
            params.put("car", vin.getModel());
        }
        RetrofitManager.getAPIService().getCodeInfo(params).enqueue(new Callback<CauseResponse>() {
            @Override
            public void onResponse(Call<CauseResponse> call, Response<CauseResponse> response) {
                // Only a body with code 0 updates anything; a missing body or any other code
                // leaves the "NA" placeholders.
                if (response.body() != null && response.body().getCode() == 0) {
                    for (CauseResponse.DataBean datum : response.body().getData()) {
                        // index, captured from the call, selects which group's list this response
                        // patches.
                        List<TroubleCodeBean> list = mTotalCodes.get(index);
                        updateDtcInfo(datum, list);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Network failures are ignored, so that group's explanations stay "NA".
            @Override
            public void onFailure(Call<CauseResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Sets the explanation on every bean whose code equals the returned code, so duplicates are
     * all updated and unmatched beans are untouched.
     */
    private void updateDtcInfo(CauseResponse.DataBean data, List<TroubleCodeBean> list) {
        for (TroubleCodeBean bean : list) {
            if (bean.getCode().equals(data.getCodeX())) {
                bean.setExplain(data.getDescription());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_readcodes_activity:
                finish();
                break;
            case R.id.iv_share_readcodes_activity:
                share();
                break;
            case R.id.iv_history_readcodes_activity:
                // Request code 1; the chosen VIN comes back through onActivityResult.
                VinReportActivity.actStart(this, 1);
                break;
            case R.id.iv_codescan_readcodes_activity:
                // Request code 2; onActivityResult handles it the same way as code 1.
                CaptureActivity.actStart(this, 2);
                break;
            case R.id.tv_clear_readcodes_activity:
                showClearDialog();
                break;
            case R.id.tv_scan_readcodes_activity:
                // The dialog is shown before getData; if a read is already in flight, getData
                // returns at once and that read's callback dismisses the dialog.
                showDialog();
                getData();
                break;
        }
    }

    //弹出对话框，再次确认是否
    public void showClearDialog() {
        CommonDialog dialog = new CommonDialog(this, getString(R.string.clear_tip));
        // Only an agreeing answer starts the clear; declining just closes the dialog.
        dialog.setClickListener(agree -> {
            if (agree) clearCodes();
        });
        dialog.show();
    }

    //清除当前所有故障码
    private void clearCodes() {
        // The dialog shown here is dismissed either directly below or by the re-read's callback.
        showDialog();
        mService.addJobToQueue(new ObdCommandJob(new ClearTroubleCodeObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                // When the formatted result contains "44", the codes are read again so the list
                // reflects the cleared state; otherwise only the dialog is dismissed and the lists
                // stay as they were.
                if (obdCommand.getFormattedResult().contains("44")) {
                    getData();
                } else {
                    dismissDialog();
                }
            }
        }));
    }

    //执行验证
    private void getModelAndYear(final String vin) {
        // Same length guard as the watcher, because onActivityResult calls this directly with
        // whatever VIN came back.
        if (TextUtils.isEmpty(vin) || vin.length() != 17) return;
        Map<String, String> map = new HashMap<>();
        map.put("vin", vin);
        RetrofitManager.getAPIService().getModelAndYear(map).enqueue(new Callback<ModelResponse>() {
            @Override
            public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                ModelResponse body = response.body();
                // A null body leaves the current application VinBean unchanged.
                if (body == null) return;
                String model = body.getModel();
                String make = body.getMake();
                String year = body.getYear();
                // Replaces the application-wide VinBean, which getCodeInfo, saveReport and the PDF
                // read afterwards.
                VinBean vinBean = new VinBean(vin, model, make, year);
                FlApplication.sInstance.setVin(vinBean);
            }

            @Override
            public void onFailure(Call<ModelResponse> call, Throwable t) {
            }
        });
    }

    //保存报告到本地数据库
    private void saveReport() {
        VinBean vinBean = FlApplication.sInstance.getVin();
        long currentTime = System.currentTimeMillis();
        ScanReport report = new ScanReport();
        Gson gson = new Gson();
        // Only confirmed and pending codes are serialized to JSON; permanent codes are not part of
        // the report.
        String confirm = gson.toJson(mConfirmList);
        String pending = gson.toJson(mPendingList);
        // The same millisecond value serves as both id and time.
        report.setId(currentTime);
        report.setConfirmCode(confirm);
        report.setPendingCode(pending);
        report.setVin(vinBean.getVin());
        report.setModel(vinBean.getModel());
        report.setMake(vinBean.getMake());
        report.setYear(vinBean.getYear());
        report.setTime(currentTime);
        ScanReportService.instance().save(report);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫码之后的回调
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Both request codes get identical handling: read the "vin" extra, show it, and look
            // up its model and year.
            mVin = data.getStringExtra("vin");
            mEt.setText(mVin);
            getModelAndYear(mVin);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            mVin = data.getStringExtra("vin");
            mEt.setText(mVin);
            getModelAndYear(mVin);
        }
    }

    //故障码分享
    private void share() {
        // Checks only confirmed and pending codes, the two groups the PDF prints.
        if (mPendingList.size() == 0 && mConfirmList.size() == 0) {
            CommonDialog dialog = new CommonDialog(this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
        } else {
            turnToPdf();
        }
    }

    //故障码转成PDF文件
    private void turnToPdf() {
        // Output folder on external storage, created on first use; the mkdirs result is not
        // checked.
        String pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File file = new File(pdfPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        long time = System.currentTimeMillis();
        final Date date = new Date(time);
        // Timestamps to the second, so two shares within the same second produce the same file
        // name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdfDate = simpleDateFormat.format(date);
        final String pdfAddress = pdfPath + File.separator + "Scan-" + pdfDate + ".pdf";
        // Sent before the worker starts, so the progress dialog appears on the main thread first.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        // File writing and PDF layout run off the main thread and read the code lists directly
        // from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try {
                    FileOutputStream fos = new FileOutputStream(pdfAddress);
                    // The page events are registered before document.open, so the header and
                    // footer also apply to the first page.
                    PdfWriter writer = PdfWriter.getInstance(document, fos);
                    BaseFont bf = BaseFont.createFont();
                    //字体
                    Font fontKey = new Font(bf, 16, Font.NORMAL);
                    Font fontValue = new Font(bf, 14, Font.NORMAL);
                    Header event = new Header("Scan Report");
                    writer.setPageEvent(event);
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    //左、右、上、下
                    document.setMargins(36f, 36f, 70f, 70f);
                    // open must come before any add call; the single-space paragraphs added below
                    // act as vertical spacers.
                    document.open();
                    // 内容
                    SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
                    document.add(new Paragraph(dformat.format(date), fontValue));
                    VinBean vin = FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    " + vin.getVin(), fontKey));
                    document.add(new Paragraph(" "));
                    Paragraph paragraph = new Paragraph();
                    paragraph.add(new Phrase("Model Year:    ", fontKey));
                    paragraph.add(new Phrase(vin.getYear(), fontValue));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    paragraph = new Paragraph();
                    paragraph.add(new Phrase("Make:    ", fontKey));
                    paragraph.add(new Phrase(vin.getMake(), fontValue));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    paragraph = new Paragraph();
                    paragraph.add(new Phrase("Model:    ", fontKey));
                    paragraph.add(new Phrase(vin.getModel(), fontValue));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));
                    document.add(new LineSeparator());
                    document.add(new Paragraph("----Confirmed Codes Scan Report----", fontKey));

                    // The section title is always printed; the count and entries appear only when
                    // the list is non-empty, numbered from 1, with the explanation under each
                    // code.
                    if (mConfirmList.size() != 0) {
                        document.add(new Paragraph(mConfirmList.size() + " Confirmed Trouble Codes:", fontValue));
                        for (int i = 0; i < mConfirmList.size(); i++) {
                            TroubleCodeBean bean = mConfirmList.get(i);
                            document.add(new Paragraph((i + 1) + ":" + bean.getCode(), fontValue));
                            document.add(new Paragraph(bean.getExplain(), fontValue));
                            document.add(new Paragraph(" "));
                        }
                    }
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("-----Pending Codes Scan Report----", fontKey));
                    if (mPendingList.size() != 0) {
                        document.add(new Paragraph(mPendingList.size() + " Pending Trouble Codes:", fontValue));
                        for (int i = 0; i < mPendingList.size(); i++) {
                            TroubleCodeBean bean = mPendingList.get(i);
                            document.add(new Paragraph((i + 1) + ":" + bean.getCode(), fontValue));
                            document.add(new Paragraph(bean.getExplain(), fontValue));
                            document.add(new Paragraph(" "));
                        }
                    }
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    // Falls back to "NONE" when no protocol name has been stored.
                    String protocolName = (String) PreferencesUtil.get(ReadCodesActivity.this, "extra_protocol_name", "NONE");
                    document.add(new Paragraph("Vehicle Protocol:" + protocolName, fontValue));
                    document.add(new Paragraph("App Version: V" + UpdateHelper.getVersionName(), fontValue));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Disclaimer", fontKey));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of Use posted at www.obdvendor.example. Reproduction of this information or any portion thereof consititutes infringement of copyright", fontValue));
                    // Closing the document writes the remaining PDF content before the stream is
                    // flushed and closed.
                    document.close();
                    fos.flush();
                    fos.close();

                    // The path goes back to the handler, so the share intent is started on the
                    // main thread. On an exception, PDF_SAVE_FAIL is sent instead.
                    Message msg = Message.obtain();
                    msg.obj = pdfAddress;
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
     * Message codes shared by the worker thread and mHandler: start shows the dialog, result
     * carries the file path in obj, fail carries nothing.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Created during field initialization on the main thread, so messages posted by the worker are
     * handled on the main thread.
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
                    // The file path comes from msg.obj, which the worker sets to the PDF it just
                    // wrote.
                    intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext, new File((String) msg.obj)));
                    // Lets the app picked in the chooser read the shared file uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
}
