/*
 * Looks up a VIN through a remote API and fills the year and model fields from the response. It
 * saves each result as a local report and can export it as a PDF shared through a chooser. getInfo
 * makes an asynchronous Retrofit call, and a successful response is kept in mResult for the detail
 * links and the PDF writer. The PDF is built on a worker thread. A main-thread Handler shows a
 * progress dialog when the export starts and, once the file is written, hides it and opens the
 * share chooser. The history and scanner screens hand back a VIN through onActivityResult.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.dialog.ModelDialog;
import com.belbelor.faslinkX2.dialog.YearDialog;
import com.belbelor.faslinkX2.model.VehicleReport;
import com.belbelor.faslinkX2.net.RetrofitManager;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEt;
    private Button mBtn;
    private TextView mTvYear;
    private TextView mTvModel;
    private LinearLayout mLlInfo;
    /**
     * Assigned only in getInfo's onResponse. The detail links read its lists directly without a
     * null check; turnToPdf takes a missing recall or bulletin list as empty.
     */
    private VinInfoResponse mResult;

    /**
     * Sent by turnToPdf before the worker thread starts, to show the progress dialog.
     */
    private static final int PDF_SAVE_START = 1;
    /**
     * Sent by the worker once the PDF is closed; msg.obj carries the absolute file path.
     */
    private static final int PDF_SAVE_RESULT = 2;
    /**
     * Sent by the worker when the PDF could not be written.
     */
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Built while the activity is constructed on the main thread, so all its messages are handled
     * on the UI thread even when the worker sends them.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    //调用分享
                    Intent share_intent = new Intent();
                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                    share_intent.setType("application/pdf");//设置分享内容的类型
                    // Turns the path from msg.obj into a content Uri. The read-permission flag
                    // lets the chosen app open the file.
                    Uri u = CommUtils.getUriForFile(mContext,new File((String) msg.obj));
                    share_intent.putExtra(Intent.EXTRA_STREAM, u);
                    share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share_intent = Intent.createChooser(share_intent, "share");
                    startActivity(share_intent);
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        initView();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_vehicle_info_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        mBtn = (Button) findViewById(R.id.btn_vehicle_info_activity);
        mBtn.setOnClickListener(this);
        mEt = (EditText) findViewById(R.id.et_vin_vehicle_info_activity);
        findViewById(R.id.iv_history_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.iv_codescan_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_vehicle_specifications_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_recalls_vehicle_info_activity).setOnClickListener(this);
        findViewById(R.id.ll_service_bulletins_vehicle_info_activity).setOnClickListener(this);
        mTvModel = (TextView) findViewById(R.id.tv_model_vehicle_info_activity);
        mTvYear = (TextView) findViewById(R.id.tv_year_vehicle_info_activity);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info_vehicle_info_activity);
        mTvYear.setOnClickListener(this);
        mTvModel.setOnClickListener(this);
        //获取的保存的vin
        if(!FlApplication.sInstance.getVin().getVin().equals("null")){
            mEt.setText(FlApplication.sInstance.getVin().getVin());
        }
    }

    private void share() {
        // The lookup button stays visible until a lookup passes both null checks, so its
        // visibility shows whether there is data to export; if it is visible, a no-data dialog
        // without buttons appears instead.
        if (mBtn.getVisibility() == View.VISIBLE) {
            CommonDialog dialog = new CommonDialog(VehicleInfoActivity.this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();
    }

    private void turnToPdf() {
        // Reports go into a faslinkX folder under external storage, which is created if it does
        // not exist.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File path_temp = new File(path);
        if (!path_temp.exists()) {
            path_temp.mkdirs();
        }
        // One timestamp feeds both the yyyyMMdd_HHmmss part of the file name and the date printed
        // at the top of the report.
        long ts = System.currentTimeMillis();
        final Date date = new Date(ts);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdf_address = path + File.separator + "VehicleInfo-" + format.format(date)+".pdf";

        // The dialog opens before the worker starts. The catch block below prints the stack trace
        // and sends the failure message, which closes it.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try (FileOutputStream out = new FileOutputStream(pdf_address)) {
                    PdfWriter writer = PdfWriter.getInstance(document, out);

                    // With no arguments, iText returns its standard Helvetica font; both fonts use
                    // it at 16 pt, bold for titles and normal for content.
                    BaseFont baseFont = BaseFont.createFont();
                    Font font = new Font(baseFont, 16, Font.BOLD);
                    Font frontContent = new Font(baseFont, 16, Font.NORMAL);
                    //设置页眉和页脚
                    writer.setPageEvent(new Header("Vehicle Info Report"));
                    writer.setPageEvent(new Footer());

                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    //设置页边空白
                    document.setMargins(36, 36, 70, 70);

                    // 打开文档
                    document.open();
                    //时间信息
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String tsStr = sdf.format(date);
                    document.add(new Paragraph(tsStr, frontContent));
                    //段落：VIN
                    VinBean vin = FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    " + vin.getVin(), font));
                    document.add(new Paragraph(" "));//空格符

                    //段落内容字符串样式不一样的情况下，需要使用Phrase对所要显示的语句进行处理
                    //段落：Model Year
                    Paragraph modelYear = new Paragraph();
                    Phrase modelYearTitle = new Phrase("Model Year:    ", font);
                    modelYear.add(modelYearTitle);
                    Phrase modelYearPhrase = new Phrase( vin.getYear(), frontContent);
                    modelYear.add(modelYearPhrase);
                    document.add(modelYear);
                    document.add(new Paragraph( " "));//空格符

                    //段落：Make
                    Paragraph make = new Paragraph();
                    Phrase makeTitle = new Phrase("Make:    ", font);
                    make.add(makeTitle);
                    Phrase makePhrase = new Phrase(vin.getMake(), frontContent);
                    make.add(makePhrase);
                    document.add(make);
                    document.add(new Paragraph(" "));//空格符

                    //段落：Model
                    Paragraph model = new Paragraph();
                    Phrase modelTitle = new Phrase("Model:    ", font);
                    model.add(modelTitle);
                    Phrase modelPhrase = new Phrase(vin.getModel(), frontContent);
                    model.add(modelPhrase);
                    document.add(model);
                    document.add(new Paragraph(" "));//空格符

                    //添加分割线==============
                    document.add(new LineSeparator());
                    document.add(new Paragraph(" "));//空格符
                    //添加文本内容
                    document.add(new Paragraph("Vehicle Configuration:", frontContent));
                    document.add(new Paragraph(" "));//空格符

                    //Vin车辆型号相关内容
                    List<VinInfoResponse.VininfoBean> vininfoBeans = mResult.getVininfo();
                    for (VinInfoResponse.VininfoBean vininfoBean : vininfoBeans) {
                        document.add(new Paragraph(vininfoBean.getLabel() + ": " + vininfoBean.getValue(), frontContent));
                    }

                    //recall相关内容
                    // A response without a recall or bulletin list prints none.
                    List<VinInfoResponse.RecallBean> recallBeans = mResult.getRecall() != null ? mResult.getRecall() : new ArrayList<>();
                    // Each recall group prints its name, then six labelled lines for every entry
                    // in its data list.
                    for (VinInfoResponse.RecallBean recallBean1 : recallBeans) {
                        document.add(new Paragraph(recallBean1.getName(), frontContent));

                        List<VinInfoResponse.RecallBean.DataBean> recallBeans1 = recallBean1.getData();
                        for (VinInfoResponse.RecallBean.DataBean dataBean : recallBeans1) {
                            document.add(new Paragraph("nhtsaCampaignNumber:" + dataBean.getNhtsaCampaignNumber(), frontContent));
                            document.add(new Paragraph("reportReceivedDate:" + dataBean.getReportReceivedDate(), frontContent));
                            document.add(new Paragraph("consequence:" + dataBean.getConsequence(), frontContent));
                            document.add(new Paragraph("correctiveAction:" + dataBean.getCorrectiveAction(), frontContent));
                            document.add(new Paragraph("subject:" + dataBean.getSubject(), frontContent));
                            document.add(new Paragraph("summary:" + dataBean.getSummary(), frontContent));
                        }
                    }
                    //bulletins相关内容
                    List<VinInfoResponse.ServiceBulletinsBean> serviceBulletinsBeans = mResult.getServiceBulletins() != null ? mResult.getServiceBulletins() : new ArrayList<>();
                    // Each bulletin group prints its name, then four labelled lines for every
                    // entry.
                    for (VinInfoResponse.ServiceBulletinsBean serviceBulletinsBean : serviceBulletinsBeans) {
                        document.add(new Paragraph(serviceBulletinsBean.getName(), frontContent));
                        List<VinInfoResponse.ServiceBulletinsBean.DataBeanX> dataBeanXES = serviceBulletinsBean.getData();
                        for (VinInfoResponse.ServiceBulletinsBean.DataBeanX da : dataBeanXES) {
                            document.add(new Paragraph("manufacturerCommunicationNumber:" + da.getManufacturerCommunicationNumber(), frontContent));
                            document.add(new Paragraph("communicationDate:" + da.getCommunicationDate(), frontContent));
                            document.add(new Paragraph("description:" + da.getDescription(), frontContent));
                            document.add(new Paragraph("summary:" + da.getSummary(), frontContent));
                        }

                    }
                    document.add(new Paragraph(" "));//空格符
                    document.add(new Paragraph(" "));//空格符
                    document.add(new Paragraph(" "));//空格符
                    document.add(new Paragraph("Disclaimer", font));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of Use posted at www.obd-tool.example. Reproduction of this information or any portion thereof consititutes infringement of copyright", frontContent));
                    // Closing the document finishes the PDF; only after that is the path posted,
                    // so the share chooser gets a complete file.
                    document.close();
                    out.flush();
                    out.close();
                    // Message.obtain takes a message from the shared pool; the path goes in obj
                    // for the handler to read.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.rightImage:
                share();
                break;
            case R.id.btn_vehicle_info_activity:
                // Empty input only shows a toast and sends no request.
                String vin = mEt.getText().toString();
                if (!TextUtils.isEmpty(vin)) {
                    getInfo(vin);
                } else {
                    ToastUtil.showToast(this, getString(R.string.choose_or_enter_vin));
                }
                break;
            case R.id.iv_history_vehicle_info_activity:
                // Request code 1 belongs to history and code 2 to the scanner; both are matched in
                // onActivityResult.
                VinReport2Activity.actStart(this, 1);
                break;
            case R.id.iv_codescan_vehicle_info_activity:
                CaptureActivity.actStart(this, 2);
                break;
            case R.id.ll_vehicle_specifications_vehicle_info_activity:
                // Each detail screen gets its list from the last response together with the VIN
                // currently typed in the field, which may have been edited since the lookup.
                VehicleSpecificationsActivity.actStart(this, mResult.getVininfo(), mEt.getText().toString());
                break;
            case R.id.ll_recalls_vehicle_info_activity:
                RecallsActivity.actStart(this, mResult.getRecall(), mEt.getText().toString());
                break;
            case R.id.ll_service_bulletins_vehicle_info_activity:
                BulletinsActivity.actStart(this, mResult.getServiceBulletins(), mEt.getText().toString());
                break;
            case R.id.tv_model_vehicle_info_activity:
                // The model and year dialogs only change the text shown. saveReport already ran
                // when the lookup finished, so later choices are saved only by another lookup.
                new ModelDialog(this, new ModelDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String subModel) {
                        mTvModel.setText(subModel);
                    }
                }).show();
                break;
            case R.id.tv_year_vehicle_info_activity:
                new YearDialog(this, new YearDialog.onConfirmClickListener() {
                    @Override
                    public void onConfirmClick(String year) {
                        mTvYear.setText(year);
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes put the returned "vin" extra into the field; the user must still tap
        // the lookup button.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String vin = data.getStringExtra("vin");
            mEt.setText(vin);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String vin = data.getStringExtra("vin");
            mEt.setText(vin);
        }
    }

    private void getInfo(String vin) {
        // The dialog is dismissed in both the success and the failure callback.
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("vin", vin);

        Call<VinInfoResponse> call = RetrofitManager.getAPIService().getVinInfo(params);
        call.enqueue(new Callback<VinInfoResponse>() {
            @Override
            public void onResponse(Call<VinInfoResponse> call, Response<VinInfoResponse> response) {
                dismissDialog();
                // Retrofit's body() is null for unsuccessful HTTP responses, and that case shows
                // the same no-data toast.
                mResult = response.body();
                if (mResult == null) {
                    ToastUtil.showToast(VehicleInfoActivity.this, R.string.no_data);
                    return;
                }
                List<VinInfoResponse.VininfoBean> vininfo = mResult.getVininfo();
                if (vininfo == null) {
                    ToastUtil.showToast(VehicleInfoActivity.this, R.string.no_data);
                    return;
                }
                for (VinInfoResponse.VininfoBean bean : vininfo) {
                    // Labels are matched by substring, and "Make" is tested first. A label "Model
                    // Year" fills the year field. A Make entry fills the model field, and an empty
                    // Year value falls back to "2002".
                    if (bean.getLabel().contains("Make")) { //判断字段是否为Make
                        mTvModel.setText(bean.getValue());
                    } else if (bean.getLabel().contains("Year")) { //判断字段是否为Year
                        mTvYear.setText(TextUtils.isEmpty(bean.getValue()) ? "2002" : bean.getValue());
                    }
                }
                // Showing the panel and hiding the button marks a successful lookup, which share()
                // relies on.
                mLlInfo.setVisibility(View.VISIBLE);
                mBtn.setVisibility(View.GONE);
                //保存搜索记录
                saveReport(mResult);
            }

            @Override
            public void onFailure(Call<VinInfoResponse> call, Throwable t) {
                dismissDialog();
                ToastUtil.showToast(VehicleInfoActivity.this, R.string.no_data);
            }
        });
    }

    //保存报告
    private void saveReport(VinInfoResponse vinInfoResponse) {
        VehicleReport report = new VehicleReport();
        // The same millisecond value serves as both the record id and the timestamp.
        long time = System.currentTimeMillis();
        report.setId(time);
        report.setTime(time);
        report.setModel(mTvModel.getText().toString());
        // The model field holds the make that the look-up gives, which the saved-report list shows.
        report.setMake(mTvModel.getText().toString());
        report.setYear(mTvYear.getText().toString());
        report.setVin(mEt.getText().toString());
        Gson gson = new Gson();
        // Each list is stored as its own Gson JSON string in the report.
        String info = gson.toJson(vinInfoResponse.getVininfo());
        String recall = gson.toJson(vinInfoResponse.getRecall());
        String bulletins = gson.toJson(vinInfoResponse.getServiceBulletins());
        report.setInfo(info);
        report.setRecall(recall);
        report.setBulletin(bulletins);
        VehicleReportService.instance().save(report);
    }
}
