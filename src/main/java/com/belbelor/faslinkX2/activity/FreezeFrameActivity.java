/*
 * Reads a fixed list of OBD commands one after another through the bound service, shows each
 * result in a list, and can export the collected results as a PDF report that is then offered to a
 * share chooser. Reading is a chain: getFreezeFrames splits the command string and queues position
 * 0, and each job's finish callback stores its result and queues the next position while mReading
 * is true. mData holds results in command order, so index 0 is the value printed under the
 * triggering trouble code heading and the rest become PID rows. The PDF is written on a worker
 * thread, which posts to mHandler on the main thread to show or dismiss the progress dialog and to
 * start sharing.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.ObdResultBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.FreezeFrameAdapter;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.utils.ObdUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 冻结帧界面
 */
public class FreezeFrameActivity extends BaseObdActivity implements View.OnClickListener {

    private ListView mLv;
    private FreezeFrameAdapter mAdapter;
    /**
     * Results in the same order as mCmds: index i holds the result of mCmds[i], which sendCommand
     * relies on when it replaces entries during a repeat read.
     */
    private List<ObdResultBean> mData;
    /**
     * Command codes from the split in getFreezeFrames; each position is read once per pass, in
     * order.
     */
    private String[] mCmds;
    /**
     * True while the read chain runs; share refuses to export while it is set, and clearing it
     * stops the next command from being queued.
     */
    private boolean mReading;
    /**
     * Message codes for mHandler: start shows the progress dialog, result dismisses it and shares
     * the file path carried in obj, fail dismisses it and shows a toast.
     */
    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 3;
    /**
     * Created during construction on the main thread, so its callback runs there even when the PDF
     * thread sends the messages; returning false lets Handler's own empty handleMessage run as
     * well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case PDF_SAVE_START:
                    showDialog();
                    break;
                case PDF_SAVE_RESULT:
                    dismissDialog();
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    // message.obj is the absolute PDF path set by the worker thread; the value
                    // CommUtils returns is passed as the stream the receiving app reads.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext, new File((String) message.obj)));
                    //添加这个权限，接收方才可以访问uri
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "share"));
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
        setContentView(R.layout.activity_freeze_frame);
        initView();
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // BlueToothEvent posts on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onServiceConnect() {
        // Reading starts only once the service is connected, because sendCommand queues its jobs
        // on mService.
        getFreezeFrames();
    }

    private void getFreezeFrames() {
        // The hyphen-separated codes become mCmds entries in reading order; the first entry's
        // result is treated as the trouble code and the others as PID rows. Calling this again
        // after a full pass reads everything again and replaces results in place.
        mCmds = "0102-020400-020500-020600-020700-020800-020900-020A00-020B00-020C00-020D00-020E00-020F00-021000-021100-021400V-021400P-021500V-021500P-021600V-021600P-021700V-021700P-021800V-021800P-021900V-021900P-021A00V-021A00P-021B00V-021B00P-021F00-022100-022200-022300-022400-022400V-022500-022500V-022600-022600V-022700-022700V-022800-022800V-022900-022900V-022A00-022A00V-022B00-022B00V-022C00-022D00-022E00-022F00-023000-023100-023200-023300-023400-023400A-023500-023500A-023600-023600A-023700-023700A-023800-023800A-023900-023900A-023A00-023A00A-023B00-023B00A-023C00-023D00-023E00-023F00-024200-024300-024400-024500-024600-024700-024800-024900-024A00-024B00-024C00-024D00-024E00-024F00-025100-025200-025300-025400-025900-025A00-025B00-025C00-025D00-025E00"
                .split("-");
        mReading = true;
        sendCommand(0);
    }

    private void sendCommand(int position) {
        // Each code is looked up through ObdUtil to get the command object that the service job
        // runs.
        ObdCommand obdCommand = ObdUtil.getObdCommandByCmd2(mCmds[position]);
        mService.addJobToQueue(new ObdCommandJob(obdCommand, new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand command) {
                String result;
                String unit = "";
                try {
                    // If formatting or the unit lookup throws, the result becomes NODATA and the
                    // unit stays empty, so the chain still moves on.
                    result = command.getFormattedResult();
                    unit = command.getUnit();
                    // A NODATA value drops the unit so neither the list nor the report shows a
                    // unit after it.
                    if (result.equals("NODATA")) {
                        unit = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "NODATA";
                }
                // No result for the first command means there is nothing to read: a toast is
                // shown, nothing is stored and no further command is queued.
                if (position == 0 && "NODATA".equals(result)) {
                    ToastUtil.showToast(FreezeFrameActivity.this, getString(R.string.no_freeze));
                } else {
                    ObdResultBean obdResultBean = new ObdResultBean(command.getName(), command.getEName());
                    obdResultBean.setValue(result);
                    obdResultBean.setUnit(unit);
                    // Characters at index 2 and 3 of the command string; for a command string such
                    // as 020C00 this gives 0C.
                    obdResultBean.setPid(command.getCommand().substring(2, 4));
                    //列表已满时(重复读取)替换对应位置的结果,否则追加
                    if (mData.size() == mCmds.length) {
                        mData.remove(position);
                        mData.add(position, obdResultBean);

                    } else {
                        mData.add(obdResultBean);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Only this callback advances the chain, so each command is sent after the
                    // previous one finished; reaching the last position clears mReading, which
                    // enables sharing.
                    if (mReading) {
                        if (position < mCmds.length - 1) {
                            sendCommand(position + 1);
                        } else if (position == mCmds.length - 1) {
                            mReading = false;
                        }
                    }
                }
            }
        }));
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_freeze_frame_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        mLv = findViewById(R.id.lv_freeze_frame_activity);
        // Inflated with no parent and added before setAdapter so it sits above the results;
        // ListView row positions are therefore one higher than the mData index.
        View headerView = getLayoutInflater().inflate(R.layout.freeze_frame_header, null);
        mLv.addHeaderView(headerView);
        mData = new ArrayList<>();
        // The adapter holds the same mData list, so notifyDataSetChanged after each add or replace
        // is enough to refresh the rows.
        mAdapter = new FreezeFrameAdapter(this, mData);
        mLv.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent msg) {
        // An event with id 4 clears mReading before closing the screen, so a finish callback still
        // pending won't queue another command.
        if (msg.getId() == 4) {
            mReading = false;
            finish();
        }
    }

    /**
     * 分享
     */
    private void share() {
        // While reading, the results are incomplete, so a dialog without buttons is shown instead
        // of exporting.
        if (mReading) {
            CommonDialog dialog = new CommonDialog(FreezeFrameActivity.this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
        } else {
            // 组装数据
            turnToPdf();
        }
    }

    private void turnToPdf() {

        // Reports go into a faslinkX folder at the root of external storage, created on first use.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        long t = System.currentTimeMillis();
        Date d = new Date(t);
        // The timestamp, to the second, gives each export its own file name; the same Date d is
        // printed inside the report, so name and content match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String pdf_address = path + File.separator + "FreezeFrame-" + sdf.format(d) + ".pdf";


        // The progress dialog is dismissed by PDF_SAVE_RESULT, which is sent only after the whole
        // file has been written, or by PDF_SAVE_FAIL.
        mHandler.sendEmptyMessage(PDF_SAVE_START);

        // All iText work runs on this worker thread; it reaches the UI only through messages to
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document document = new Document();
                try {
                    FileOutputStream fos = new FileOutputStream(pdf_address);
                    PdfWriter writer = PdfWriter.getInstance(document, fos);
                    BaseFont baseFont = BaseFont.createFont(); //加载字体库
                    Font font = new Font(baseFont, 16, Font.BOLD);
                    Font text = new Font(baseFont, 16, Font.NORMAL);
                    // Setting a second page event keeps the first, so both Header and Footer
                    // receive the page callbacks.
                    writer.setPageEvent(new Header("Freeze Frame Report"));
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    // Margins are set before open so they apply from the first page on.
                    document.setMargins(36, 36, 70, 70);
                    //打开文档之后才可以加入内容
                    document.open();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                    document.add(new Paragraph(simpleDateFormat.format(d), text));
                    // VIN details come from the application instance; its year, make and model
                    // fill the labelled rows below.
                    VinBean vinBean = FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    " + vinBean.getVin(), font));
                    document.add(new Paragraph(" "));
                    Paragraph year = new Paragraph();
                    year.add(new Phrase("Model Year:    ", font));
                    year.add(new Phrase(vinBean.getYear(), text));
                    document.add(year);
                    document.add(new Paragraph(" "));
                    Paragraph make = new Paragraph();
                    make.add(new Phrase("Make:    ", font));
                    make.add(new Phrase(vinBean.getMake(), text));
                    document.add(make);
                    document.add(new Paragraph(" "));
                    Paragraph model = new Paragraph();
                    model.add(new Phrase("Model:    ", font));
                    model.add(new Phrase(vinBean.getModel(), text));
                    document.add(model);
                    document.add(new Paragraph(" "));
                    document.add(new LineSeparator());
                    // Index 0 is the trouble code result; if it is NODATA the PID rows are left
                    // out even when more results exist.
                    int size = mData.size();
                    document.add(new Paragraph("Trouble Code Triggering Freeze Frame:", font));
                    if (size != 0) {
                        ObdResultBean obdResultBean = mData.get(0);
                        String value = obdResultBean.getValue();
                        if ("NODATA".equals(value)) {
                            document.add(new Paragraph("No Freeze Frame Data Found", text));
                        } else {
                            document.add(new Paragraph(value, text));
                            document.add(new Paragraph("Freeze Frame Data:", font));
                            document.add(new Paragraph("· PID: Description: Value", text));
                            // Rows start at 1 because index 0 was printed above; each row joins
                            // pid, English name and value with colons, and the unit follows the
                            // value with no space.
                            for (int i = 1; i < size; i++) {
                                obdResultBean = mData.get(i);
                                document.add(new Paragraph("· " + obdResultBean.getPid() + ": " + obdResultBean.geteName() + ": " + obdResultBean.getValue() + obdResultBean.getUnit(), text));
                            }
                        }
                    } else {
                        document.add(new Paragraph("No Freeze Frame Data Found", text));
                    }
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Disclaimer", font));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of Use posted at www.scantool-vendor.example. Reproduction of this information or any portion thereof consititutes infringement of copyright", text));
                    // The result message is sent only after the document and the stream are
                    // closed, so the shared file is complete.
                    document.close();
                    fos.flush();
                    fos.close();
                    Message msg = Message.obtain();
                    msg.obj = pdf_address;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);

                } catch (DocumentException | IOException e) {
                    // Only iText and I/O failures reach this branch, which dismisses the dialog
                    // through PDF_SAVE_FAIL.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }

            }
        }).start();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared so a command finishing after destruction does not queue the next one.
        mReading = false;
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
            default:
                break;
        }
    }
}
