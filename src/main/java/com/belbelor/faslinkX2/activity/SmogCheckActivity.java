/*
 * Runs an emissions readiness check against the connected vehicle and can export the result as a
 * shareable PDF. Once the OBD service connects, a trouble-code job is queued first. Its finish
 * callback stores the confirmed and pending counts and only then queues the readiness job, so the
 * header summary always sees both counts. The readiness callback fills four status rows in a list
 * header and appends per-monitor rows to the shared list. Sharing builds the PDF on a worker
 * thread from those same fields and list, and reports back through a main-thread handler that
 * shows a progress dialog and then a share chooser.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.ImBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.SmogAdapter;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.control.DtcNumberObdCommand;
import com.belbelor.faslinkX2.command.control.TroubleCodesTotalObdCommand;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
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

/**
 *
 * 类描述： 检测
 */
public class SmogCheckActivity extends BaseObdActivity implements View.OnClickListener {

    /**
     * Message codes sent from turnToPdf, and from its worker thread, to mHandler.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    private ListView mLv;
    private SmogAdapter mAdapter;
    /**
     * Rows backing the adapter. The list stays empty until a readiness result arrives with data,
     * and share() treats an empty list as nothing to report.
     */
    private List<ImBean> mData;
    private ImageView mIvCheck;
    private ImageView mIvLight;
    private ImageView mIvConfirmCode;
    private ImageView mIvPendingCode;
    private TextView mTvCheckName;
    private TextView mTvLightName;
    private TextView mTvConfirmCodeName;
    private TextView mTvPendingCodeName;
    private TextView mTvCheckState;
    private TextView mTvLightState;
    private TextView mTvConfirmCodeState;
    private TextView mTvPendingCodeState;

    /**
     * The handler is created on the main thread, so the dialog and chooser calls run on the UI
     * thread even though the PDF worker posts to it. START shows the progress dialog. RESULT
     * carries the saved file path in obj, wraps it in a content URI through CommUtils and grants
     * read permission so the chosen app can open the file. FAIL closes the dialog with a message.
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
                    intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext, new File((String) msg.obj)));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "share"));
                    break;
                case PDF_SAVE_FAIL:
                    dismissDialog();
                    ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Written by the job callbacks and read again later by the PDF worker thread.
     */
    private boolean mMilIsOn;
    private boolean mIsReady;
    private int mConfirmCodeCount;
    private int mPendingCodeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smogcheck);
        initView();
        // This progress dialog stays up across both OBD jobs and is dismissed only in getIm's
        // callback.
        showDialog();
    }

    @Override
    protected void onServiceConnect() {
        // Starts the job chain: trouble codes first, then readiness.
        getTroubleCode();
    }

    /**
     * Queues the readiness job and maps its result onto the header rows. The overall verdict
     * starts from the command's own readiness flag and is forced to failed if the MIL is on or any
     * confirmed or pending code exists. For example, all monitors ready with 1 pending code still
     * shows failed. The code counts come from getTroubleCode, which must have finished first.
     */
    private void getIm() {
        mService.addJobToQueue(new ObdCommandJob(new DtcNumberObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand job) {
                dismissDialog();
                DtcNumberObdCommand command = (DtcNumberObdCommand) job;
                String imResult = command.getFormattedResult();
                mMilIsOn = command.getMilOn();
                boolean isReady = command.isSmogReady();
                /**
                 * Check Engine Light
                 */
                if (mMilIsOn) {
                    mTvLightName.setText(getString(R.string.check_engine_light_is_on));
                    mIvLight.setImageResource(R.mipmap.smog_chek_doubt);
                    mTvLightState.setText("ON");
                    // A lit engine light fails the check whatever the monitors report.
                    isReady = false;
                } else {
                    mTvLightName.setText(getString(R.string.check_engine_light_is_off));
                    mIvLight.setImageResource(R.mipmap.smog_chek_ok);
                    mTvLightState.setText("OFF");
                }
                /**
                 * Confirmed Trouble Codes
                 */
                mTvConfirmCodeState.setText(R.string.this_is_completed);
                mTvConfirmCodeName.setText(mConfirmCodeCount + " " + getString(R.string.confirmed_trouble_codes));
                if (mConfirmCodeCount > 0) {
                    mIvConfirmCode.setImageResource(R.mipmap.smog_chek_doubt);
                    isReady = false;
                } else {
                    mIvConfirmCode.setImageResource(R.mipmap.smog_chek_ok);
                }
                /**
                 * Pending Trouble Codes
                 */
                mTvPendingCodeState.setText(R.string.this_is_completed);
                mTvPendingCodeName.setText(mPendingCodeCount + " " + getString(R.string.pending_trouble_code));
                if (mPendingCodeCount > 0) {
                    mIvPendingCode.setImageResource(R.mipmap.smog_chek_doubt);
                    isReady = false;
                } else {
                    mIvPendingCode.setImageResource(R.mipmap.smog_chek_ok);
                }
                /**
                 * Smog Readiness Check
                 */
                mTvCheckState.setText(R.string.this_is_completed);
                mIsReady = isReady;
                if (isReady) {
                    mTvCheckName.setText(R.string.smog_readiness_check_successful);
                    mIvCheck.setImageResource(R.mipmap.smog_chek_ok);
                } else {
                    mTvCheckName.setText(R.string.smog_readiness_check_failed);
                    mIvCheck.setImageResource(R.mipmap.smog_chek_no);
                }

                // A "NODATA" result adds no monitor rows, but the header rows above are still
                // filled in.
                if (!"NODATA".equals(imResult)) {
                    mData.addAll(command.getList());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Queues the job that counts confirmed and pending codes. getIm is called from inside its
     * callback, so the readiness job starts only after both counts are set.
     */
    private void getTroubleCode() {
        mService.addJobToQueue(new ObdCommandJob(new TroubleCodesTotalObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand job) {
                TroubleCodesTotalObdCommand command = (TroubleCodesTotalObdCommand) job;
                // The formatted result is not used here; only the two code lists are read below.
                job.getFormattedResult();
                mPendingCodeCount = command.getPendingCodes().size();
                mConfirmCodeCount = command.getCodes().size();
                getIm();
            }
        }));
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_smogcheck_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        mLv = findViewById(R.id.lv_smogcheck_activity);
        // The status rows live in an inflated header view added to the list. They scroll with the
        // monitor rows but are not part of mData.
        View header = getLayoutInflater().inflate(R.layout.smog_header, null);
        mIvCheck = header.findViewById(R.id.iv_check_state);
        mIvLight = header.findViewById(R.id.iv_light_state);
        mIvConfirmCode = header.findViewById(R.id.iv_confirm_code_state);
        mIvPendingCode = header.findViewById(R.id.iv_pending_code_state);
        mTvCheckName = header.findViewById(R.id.tv_check_name);
        mTvLightName = header.findViewById(R.id.tv_light_name);
        mTvConfirmCodeName = header.findViewById(R.id.tv_confirm_code_name);
        mTvPendingCodeName = header.findViewById(R.id.tv_pending_code_name);
        mTvCheckState = header.findViewById(R.id.tv_check_state);
        mTvLightState = header.findViewById(R.id.tv_light_state);
        mTvConfirmCodeState = header.findViewById(R.id.tv_confirm_code_state);
        mTvPendingCodeState = header.findViewById(R.id.tv_pending_code_state);
        mLv.addHeaderView(header);
        mData = new ArrayList<>();
        // The adapter holds this same list instance, so addAll followed by notifyDataSetChanged is
        // enough to refresh it.
        mAdapter = new SmogAdapter(this, mData);
        mLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back and share images are handled here.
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
        // With no monitor rows, a dialog reports that there is no data and no file is written.
        if (mData.size() == 0) {
            CommonDialog dialog = new CommonDialog(this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();
    }

    private void turnToPdf() {
        // The output folder sits under the external storage root and is created if absent.
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        final String pdf_address;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        final long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String s = sdf.format(date);
        // The name is stamped to the second, for example SmogCheck-yyyyMMdd_140509.pdf for a save
        // at 14:05:09. Two saves in the same second share one name.
        pdf_address = path + File.separator + "SmogCheck-" + s + ".pdf";
        // The progress dialog is requested before the worker thread starts.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        // Document building and file writing run off the main thread. The worker reads the
        // activity fields and mData as they stand when it runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try (FileOutputStream fileOutputStream = new FileOutputStream(pdf_address)) {

                    PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
                    BaseFont bfEn = BaseFont.createFont();
                    // A separate CJK base font, used only for the status-mark phrase below.
                    BaseFont bfCn = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
                    Font titleFont = new Font(bfEn, 16, Font.BOLD);
                    Font contentFont = new Font(bfEn, 15, Font.NORMAL);
                    Font cnFont = new Font(bfCn, 15, Font.NORMAL);
                    // Page events attach a header titled with the report name and a footer to the
                    // pages.
                    Header event = new Header("Smog Check Report");
                    writer.setPageEvent(event);
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);

                    // Margins are in points: 36 left and right, 70 top and bottom, which leaves
                    // room for the header and footer.
                    document.setMargins(36, 36, 70, 70);
                    document.open();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    document.add(new Paragraph(dateFormat.format(date), contentFont));

                    // VIN, year, make and model all come from the application-wide VinBean.
                    VinBean vinBean = FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    " + vinBean.getVin(), titleFont));
                    document.add(new Paragraph(" "));

                    Paragraph paragraph = new Paragraph();
                    paragraph.add(new Phrase("Model Year:    ", titleFont));
                    paragraph.add(new Phrase(vinBean.getYear(), contentFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));

                    paragraph = new Paragraph();
                    paragraph.add(new Phrase("Make:    ", titleFont));
                    paragraph.add(new Phrase(vinBean.getMake(), contentFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));

                    paragraph = new Paragraph();
                    paragraph.add(new Phrase("Model:    ", titleFont));
                    paragraph.add(new Phrase(vinBean.getModel(), contentFont));
                    document.add(paragraph);
                    document.add(new Paragraph(" "));

                    LineSeparator line = new LineSeparator();
                    document.add(line);
                    document.add(new Paragraph(mIsReady ? "Smog Readiness Check Successful" : "Smog Readiness Check Failed", titleFont));
                    document.add(new Paragraph(mMilIsOn ? "Check Engine Light is ON" : "Check Engine Light is OFF", contentFont));
                    document.add(new Paragraph(mConfirmCodeCount + " Confirmed Trouble Codes", contentFont));
                    document.add(new Paragraph(mPendingCodeCount + " Pending Trouble Codes", contentFont));
                    // A row with status -1 is a section title, printed bold after a blank line.
                    // Other rows get a mark: 0 gives ×, 1 gives √ and any other value gives —. The
                    // mark is followed by the row name at 20-point leading.
                    for (int i = 0; i < mData.size(); i++) {
                        ImBean data = mData.get(i);
                        if (data.getStatus() == -1) {
                            document.add(new Paragraph(" "));
                            document.add(new Paragraph(data.geteName(), titleFont));
                        } else {
                            int status = data.getStatus();
                            Paragraph para = new Paragraph();
                            Phrase phrase = new Phrase();
                            phrase.setFont(cnFont);
                            if (status == 0) {
                                phrase.add(" \u00D7 ");
                            } else if (status == 1) {
                                phrase.add("\u221A  ");
                            } else {
                                phrase.add("\u2014  ");
                            }
                            para.setFont(contentFont);
                            para.add(phrase);
                            para.add(data.geteName());
                            para.setLeading(20);
                            document.add(para);
                        }
                    }
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    // The protocol name is read from preferences and is "NONE" when none was
                    // saved.
                    String protocol = (String) PreferencesUtil.get(SmogCheckActivity.this, "extra_protocol_name", "NONE");
                    document.add(new Paragraph("Vehicle Protocol:" + protocol, contentFont));
                    document.add(new Paragraph("App Version: V" + UpdateHelper.getVersionName(), contentFont));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Disclaimer", titleFont));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the " +
                            "Terms of Use posted at www.vendor.example. Reproduction of this information " +
                            "or any portion thereof consititutes infringement of copyright", contentFont));
                    // The document is closed before the stream is flushed and closed, so the file
                    // is complete. Only after that is the share message sent.
                    document.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();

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

}
