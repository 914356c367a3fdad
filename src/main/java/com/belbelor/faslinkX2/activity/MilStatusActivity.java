/*
 * Shows the vehicle's check-engine light (MIL) status and several run-time and distance counters
 * read over OBD, and can export them as a shared PDF report. Once the service connects, one
 * trouble-code-count job sets the light state and starts a chain of jobs. Each job queues the next
 * only from its own finish callback, so they run one at a time in a fixed order. The last job
 * marks the data complete and restarts the chain after 100 ms, so the counters keep refreshing
 * while the screen is open. Sharing reads the displayed text back out of the views and writes it
 * to a PDF on a worker thread; the handler then shows the progress dialog and opens the share
 * chooser.
 */
package com.belbelor.faslinkX2.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.TimeSinceTroubleCodesClearedObdCommand;
import com.belbelor.faslinkX2.command.common.TimeWithMILOnObdCommand;
import com.belbelor.faslinkX2.command.control.DtcNumberObdCommand;
import com.belbelor.faslinkX2.command.distance.ClearedDistanceObdCommand;
import com.belbelor.faslinkX2.command.distance.MILDistanceObdCommand;
import com.belbelor.faslinkX2.command.engine.EngineRuntimeObdCommand;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.service.ObdCommandJob;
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

public class MilStatusActivity extends BaseObdActivity implements View.OnClickListener {
    /**
     * Fields hold the values shown on screen; the PDF export reads its figures back from these
     * views rather than keeping a separate copy.
     */
    private TextView mTvTimeWithLightOn,
            mTvDistanceWithLightOn,
            mTvLightState,
            mTvTimeSinceCodesCleared,
            mTvDistanceSinceCodesCleared,
            mTvTimeSinceEngineStart;

    /**
     * Set only by the trouble-code-count callback when the service connects. The repeating refresh
     * chain never updates it, so the text and the PDF wording reflect that first reading.
     */
    private boolean mIsLightOn;

    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;

    /**
     * Becomes true after the first full pass reaches the engine-runtime result and never goes back
     * to false. Until then sharing shows a no-data dialog instead of exporting.
     */
    private boolean mIsFinish;

    /**
     * Brings PDF progress and results from the worker thread back to this handler's looper, the
     * one current when the activity is constructed, where dialogs and activities can be shown.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                // The message object is the absolute path the worker wrote. It is wrapped in a
                // content URI with read permission granted, so the receiving app can open the
                // file.
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("application/pdf");
                    share.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext, new File((String) message.obj)));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mil_status);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_mil_status_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        mTvTimeWithLightOn = findViewById(R.id.tv_time_with_light_on);
        mTvDistanceWithLightOn = findViewById(R.id.tv_distance_with_light_on);
        mTvTimeSinceCodesCleared = findViewById(R.id.tv_time_since_codes_cleared);
        mTvDistanceSinceCodesCleared = findViewById(R.id.tv_distance_since_codes_cleared);
        mTvTimeSinceEngineStart = findViewById(R.id.tv_time_since_engine_start);
        mTvLightState = findViewById(R.id.tv_light_state_mil_status_activity);

    }

    @Override
    protected void onServiceConnect() {
        super.onServiceConnect();
        mService.addJobToQueue(new ObdCommandJob(new DtcNumberObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                DtcNumberObdCommand command = (DtcNumberObdCommand) obdCommand;
                mIsLightOn = command.getMilOn();
                if (mIsLightOn) {
                    mTvLightState.setText(R.string.check_engine_light_is_on);
                } else {
                    mTvLightState.setText(R.string.check_engine_light_is_off);
                }
                // The chain is started only after the light state is known, so the jobs never
                // overlap in the queue.
                getData();
            }
        }));
    }

    /**
     * First link of the chain, and the point the loop re-enters. Order: time with MIL on, MIL
     * distance, time since codes cleared, cleared distance, engine runtime, then back here.
     */
    private void getData() {
        mService.addJobToQueue(new ObdCommandJob(new TimeWithMILOnObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                TimeWithMILOnObdCommand command = (TimeWithMILOnObdCommand) obdCommand;
                mTvTimeWithLightOn.setText(command.getTime());
                getData1();
            }
        }));
    }

    private void getData1() {
        mService.addJobToQueue(new ObdCommandJob(new MILDistanceObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                MILDistanceObdCommand command = (MILDistanceObdCommand) obdCommand;
                // The return value is discarded. It is called before the getDistance reads, and
                // the true and false variants are shown joined by a comma.
                command.getFormattedResult();
                mTvDistanceWithLightOn.setText(command.getDistance(true) + ", " + command.getDistance(false));
                getData2();
            }
        }));
    }

    private void getData2() {
        mService.addJobToQueue(new ObdCommandJob(new TimeSinceTroubleCodesClearedObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                TimeSinceTroubleCodesClearedObdCommand command = (TimeSinceTroubleCodesClearedObdCommand) obdCommand;
                mTvTimeSinceCodesCleared.setText(command.getTime());
                getData3();
            }
        }));
    }

    private void getData3() {
        mService.addJobToQueue(new ObdCommandJob(new ClearedDistanceObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                ClearedDistanceObdCommand command = (ClearedDistanceObdCommand) obdCommand;
                // Same pattern as the MIL distance step: the formatted result is requested first,
                // then both getDistance variants are shown side by side.
                command.getFormattedResult();
                mTvDistanceSinceCodesCleared.setText(command.getDistance(true) + ", " + command.getDistance(false));
                getData4();
            }
        }));
    }

    /**
     * Last link. It records that every field has been filled once and schedules the next refresh
     * pass.
     */
    private void getData4() {
        mService.addJobToQueue(new ObdCommandJob(new EngineRuntimeObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand obdCommand) {
                EngineRuntimeObdCommand command = (EngineRuntimeObdCommand) obdCommand;
                mTvTimeSinceEngineStart.setText(command.getTime());
                mIsFinish = true;
                // new Handler() binds to the looper of the thread running this callback. The 100
                // ms delay spaces passes apart instead of queuing the next job immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 100);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        // The title bar's back image closes the screen and the right image exports. Other clicks
        // fall through and do nothing.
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
        if (!mIsFinish) {
            CommonDialog dialog = new CommonDialog(MilStatusActivity.this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();

    }

    /**
     * Builds the output path on the calling thread, signals the progress dialog, then does all PDF
     * writing on a new thread.
     */
    private void turnToPdf() {
        //sd卡的目录
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        //创建一个文件夹对象，用于存储生成的pdf
        File file = new File(sdcardPath + "/faslinkX");
        //如果文件夹不存在，则创建文件夹
        if (!file.exists()) {
            // mkdirs creates any missing parent folders too. Its result is not checked; a failure
            // surfaces later as FileNotFoundException on the stream.
            file.mkdirs();
        }
        //获取系统的当前时间
        long timeMillis = System.currentTimeMillis();
        // One timestamp is captured here and used both for the file name and the date line inside
        // the report, so the two always match.
        Date date = new Date(timeMillis);

        //格式化日期
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // The name is "MILStatus-" plus an eight-digit day, an underscore, six digits of time, and
        // ".pdf". Exports within the same second produce the same path.
        final String pdf_address = sdcardPath + "/faslinkX" + File.separator + "MILStatus" + "-" + simpleDateFormat.format(date) + ".pdf";
        // Sent before the thread starts, so the progress dialog is queued ahead of any result
        // message.
        mHandler.sendEmptyMessage(PDF_SAVE_START);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                //writer对象作用就是创建pdf
                try (FileOutputStream pdf = new FileOutputStream(pdf_address)) {
                    // The writer must be attached before document.open; page events and viewer
                    // preferences are set on it before opening for the same reason.
                    PdfWriter writer = PdfWriter.getInstance(document, pdf);
                    // The no-argument createFont uses iText's default built-in font; the three
                    // Font objects differ only in size and weight.
                    BaseFont bfChinese = BaseFont.createFont();
                    Font fBoldHead = new Font(bfChinese, 16, Font.BOLD);
                    Font fHead = new Font(bfChinese, 16, Font.NORMAL);
                    Font fText = new Font(bfChinese, 14, Font.NORMAL);

                    // Registers both page event objects on the writer, so the Header (titled with
                    // the report name) and the Footer are used for every page.
                    writer.setPageEvent(new Header("MIL Status Report"));
                    writer.setPageEvent(new Footer());

                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);

                    // Left and right margins are 36 points, which is half an inch at 72 points per
                    // inch. Top and bottom margins are 70 points.
                    document.setMargins(36, 36, 70, 70);
                    //打开文档，准备写入内容
                    document.open();

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String dataStr = format.format(date);
                    Paragraph paragraph = new Paragraph(dataStr, fHead);
                    document.add(paragraph);

                    // VIN details come from the application singleton, not from an OBD job in this
                    // screen.
                    VinBean vinBean = FlApplication.sInstance.getVin();

                    Paragraph p2 = new Paragraph("VIN:    " + vinBean.getVin(), fBoldHead);
                    document.add(p2);

                    // A paragraph holding a single space serves as a blank line between each
                    // labelled field.
                    document.add(new Paragraph(" "));
                    Paragraph p3 = new Paragraph();
                    // Each field paragraph joins a bold label phrase with a normal-weight value
                    // phrase, so both sit on one line.
                    Phrase phrase = new Phrase("Model Year:    ", fBoldHead);
                    p3.add(phrase);
                    Phrase phrase1 = new Phrase(vinBean.getYear(), fHead);
                    p3.add(phrase1);

                    document.add(p3);

                    document.add(new Paragraph(" "));
                    Paragraph p4 = new Paragraph();
                    phrase = new Phrase("Make:    ", fBoldHead);
                    p4.add(phrase);
                    phrase1 = new Phrase(vinBean.getMake(), fHead);
                    p4.add(phrase1);

                    document.add(p4);

                    document.add(new Paragraph(" "));
                    Paragraph p5 = new Paragraph();
                    phrase = new Phrase("Model:    ", fBoldHead);
                    p5.add(phrase);
                    phrase1 = new Phrase(vinBean.getModel(), fHead);
                    p5.add(phrase1);

                    document.add(p5);

                    document.add(new Paragraph(" "));
                    document.add(new LineSeparator());

                    // Uses the flag captured when the service connected, matching the wording
                    // already shown on screen.
                    if (mIsLightOn) {
                        document.add(new Paragraph("Check Engine Light is on", fBoldHead));
                    } else {
                        document.add(new Paragraph("Check Engine Light is off", fBoldHead));
                    }

                    // Each reading is written as the value in the larger font, followed by its
                    // caption in the 14-point font beneath it.
                    document.add(new Paragraph(mTvTimeWithLightOn.getText().toString(), fHead));
                    document.add(new Paragraph("Run Time with Check Engine Light On", fText));
                    document.add(new Paragraph(mTvDistanceWithLightOn.getText().toString(), fHead));
                    document.add(new Paragraph("Distance with Check Engine Light On", fText));
                    document.add(new Paragraph(mTvTimeSinceCodesCleared.getText().toString(), fHead));
                    document.add(new Paragraph("Run Time Since Trouble Codes Cleared", fText));
                    document.add(new Paragraph(mTvDistanceSinceCodesCleared.getText().toString(), fHead));
                    document.add(new Paragraph("Distance Since Trouble Codes Cleared", fText));
                    document.add(new Paragraph(mTvTimeSinceEngineStart.getText().toString(), fHead));
                    document.add(new Paragraph("Run Time Since Engine Start", fText));

                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Disclaimer", fBoldHead));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of Use " +
                            "posted at www.obdtool.example. Reproduction of this information or any portion thereof consititutes " +
                            "infringement of copyright", fHead));

                    // Closing the document finishes the PDF content; only after that is the stream
                    // flushed and closed so the file is complete.
                    document.close();
                    pdf.flush();
                    pdf.close();

                    // Reached only when every step above succeeded. On any caught exception the
                    // failure message closes the dialog instead, and no share chooser opens.
                    Message message = Message.obtain();
                    message.obj = pdf_address;
                    message.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(message);

                } catch (DocumentException | IOException e) {
                    // File, iText and IO failures are printed to the log and told to the user.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();
    }

}
