/*
 * Shows oxygen-sensor test results read from a vehicle through an OBD service and exports them as
 * a PDF report. After the service connects, a stored protocol type picks one of two paths. One
 * path finds the supported sensors, then their supported test IDs, then reads each test. The other
 * reads two support strings once and then reads each command that begins with 06. On both paths
 * one job is queued at a time, and each job's finish callback schedules the next one through the
 * Handler. Results collect in mMap and the lists the adapters render, and mIsFinish, set at the
 * end, gates the PDF export.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.CmdBean;
import com.belbelor.faslinkX2.Bean.Mode6Bean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.Mode6Adapter;
import com.belbelor.faslinkX2.command.common.Mode6Command;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.OxygenSensorCommand;
import com.belbelor.faslinkX2.command.common.PIDsSupportObdCommand;
import com.belbelor.faslinkX2.command.common.PidObdCommand1;
import com.belbelor.faslinkX2.command.oxygensensor.OxygenSensors1Command;
import com.belbelor.faslinkX2.command.oxygensensor.OxygenSensors2Command;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CmdHelper;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.utils.pdf.Footer;
import com.belbelor.faslinkX2.utils.pdf.Header;
import com.belbelor.faslinkX2.view.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Handler.Callback so that the Handler built in initData delivers its messages to
 * handleMessage; the same instance also handles title bar clicks.
 */
public class O2SensorActivity extends BaseObdActivity implements View.OnClickListener, Handler.Callback {

    private static final int PDF_SAVE_START = 1;
    /**
     * The `what` value the PDF worker thread posts once the file is written.
     */
    private static final int PDF_SAVE_RESULT = 2;
    private static final int PDF_SAVE_FAIL = 4;
    private ExpandableListView mElv;
    /**
     * Adapter for the per-sensor path: groups come from mSensors and children from the Mode6Bean
     * lists in mMap.
     */
    private O2SensorAdapter mAdapter;
    private Mode6Adapter mMode6Adapter;
    /**
     * Sensor ids in the order their first successful reading arrived. Only sendCommand adds to
     * this list, so it stays empty on the 06 path, whose PDF sections come from mCmdBeanList.
     */
    private List<String> mSensors;
    /**
     * Results by key: the key is the two-character sensor id on the per-sensor path and the full
     * command string on the 06 path. The map is also passed to Mode6Adapter in its constructor.
     */
    private Map<String, List<Mode6Bean>> mMap;
    /**
     * Created in initData while onCreate runs on the main thread, so the worker thread's messages
     * and the delayed command steps are handled on the main thread.
     */
    private Handler mHandler;
    /**
     * 测试报告的数据集合，长度为公式的数量
     */
    private List<CmdBean> mCmdBeanList;

    /**
     * 指令集合
     */
    private List<String> mCmdList;
    /**
     * Prefixes queried for each supported sensor in getSupportTids. The index times two becomes
     * the TID offset passed to addCmd, so indexes 0..7 give offsets 0, 2, ..., 14.
     */
    private String[] mArray = {"0500", "0520", "0540", "0560", "0580", "05A0", "05C0", "05E0"};
    /**
     * Ids returned by the two sensor-support commands, with the first command's ids first;
     * getSupportTids walks this list by index.
     */
    private List<String> mSupportSensors;
    /**
     * Set only when sendCommand or sendCommand1 moves past the end of mCmdBeanList; share refuses
     * to export until then.
     */
    private boolean mIsFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o2sensor);
        initView();
        // initData registers this instance with EventBus, so onEventMainThread can fire from this
        // point on.
        initData();
    }

    private void initView() {
        mElv = findViewById(R.id.lv_o2sensor_activity);
        TitleBar titleBar = findViewById(R.id.title_o2sensor_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        // rightImage2 also gets this listener, but onClick has no case for its id, so tapping it
        // does nothing.
        titleBar.rightImage2.setOnClickListener(this);
    }

    private void initData() {
        mHandler = new Handler(this);
        mCmdList = new ArrayList<>();
        mCmdBeanList = new ArrayList<>();
        mSensors = new ArrayList<>();
        mSupportSensors = new ArrayList<>();
        mMap = new HashMap<>();
        mAdapter = new O2SensorAdapter();
        // Initial adapter over the still-empty lists; getMode6 replaces it once the command beans
        // are known.
        mMode6Adapter = new Mode6Adapter(this, mCmdBeanList, mMap);
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 continues sendCommand, PDF_SAVE_START shows the wait dialog,
        // PDF_SAVE_RESULT shares the file, 3 continues sendCommand1 and PDF_SAVE_FAIL closes the
        // dialog with a message. For 0 and 3, arg1 carries the next index.
        switch (msg.what) {
            case 0:
                sendCommand(msg.arg1);
                break;
            case PDF_SAVE_START:
                showDialog();
                break;
            case PDF_SAVE_RESULT:
                dismissDialog();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                // msg.obj is the absolute PDF path set by the worker thread. CommUtils turns it
                // into a Uri, and the read-permission flag lets the receiving app open it.
                shareIntent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext,new File((String) msg.obj)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "share"));
                break;
            case PDF_SAVE_FAIL:
                dismissDialog();
                ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                break;
            case 3:
                sendCommand1(msg.arg1);
                break;
        }
        // Returning false means the Handler still runs its own handleMessage after this callback.
        return false;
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
        // Both checks are needed. mIsFinish can be true while the map is empty if every reply was
        // NODATA or failed to parse, and a non-empty map may still be filling.
        if (!mIsFinish || mMap.size() == 0) {
            CommonDialog dialog = new CommonDialog(this, getString(R.string.no_data));
            dialog.hideButton();
            dialog.show();
            return;
        }
        turnToPdf();
    }

    private void turnToPdf() {
        // Output folder under the external storage root. mkdirs creates it on the first export,
        // and its return value is not checked.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        File tempFile = new File(path);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // One timestamp feeds both the file name, O2Sensor-yyyyMMdd_HHmmss.pdf, and the date
        // printed at the top of the report, so the two always match.
        final long currentTimeMillis = System.currentTimeMillis();
        final Date date = new Date(currentTimeMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String pdf_address = path + File.separator + "O2Sensor-" + simpleDateFormat.format(date) + ".pdf";
        //显示等待对话框
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        // The PDF is written off the main thread; the worker thread reaches the UI only through
        // messages to mHandler. The show-dialog message is queued before the thread starts.
        new Thread(new Runnable() {
            // These fields live only for one run: mFont is bold 16 for labels and mFont16 is
            // normal 16 for values.
            private BaseFont mBaseFont;
            private Font mFont;
            private Font mFont16;

            @Override
            public void run() {
                Document document = new Document();
                try (FileOutputStream outputStream = new FileOutputStream(pdf_address)) {
                    PdfWriter writer = PdfWriter.getInstance(document, outputStream);
                    // With no arguments, createFont returns iText's default Helvetica font.
                    mBaseFont = BaseFont.createFont();
                    mFont = new Font(mBaseFont, 16, Font.BOLD);
                    mFont16 = new Font(mBaseFont, 16, Font.NORMAL);
                    //页眉页脚
                    Header header = new Header("O2 Sensor Report");
                    writer.setPageEvent(header);
                    Footer footer = new Footer();
                    // Each setPageEvent call registers another page-event handler, and iText keeps
                    // both the header and the footer rather than the second replacing the first.
                    writer.setPageEvent(footer);
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    //通过文档添加页边距
                    document.setMargins(36, 36, 70, 70);
                    //打开文档
                    document.open();
                    //添加内容
                    //日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    // Margins are set before open so they apply from the first page, and content
                    // can be added only after open.
                    document.add(new Paragraph(sdf.format(date), mFont16));

                    //车辆信息
                    VinBean vinBean = FlApplication.sInstance.getVin();
                    //vin
                    document.add(new Paragraph("VIN:    " + vinBean.getVin(), mFont));
                    // Single-space paragraphs serve as blank lines between sections throughout the
                    // report.
                    document.add(new Paragraph(" "));
                    //补充车辆基本信息
                    Paragraph paragraph1 = new Paragraph();
                    paragraph1.add(new Phrase("Model Year:    ", mFont));
                    paragraph1.add(new Phrase(vinBean.getYear(), mFont16));
                    document.add(paragraph1);
                    document.add(new Paragraph(" "));
                    Paragraph paragraph1_1 = new Paragraph();
                    paragraph1_1.add(new Phrase("Make:    ", mFont));
                    paragraph1_1.add(new Phrase(vinBean.getMake(), mFont16));
                    document.add(paragraph1_1);
                    document.add(new Paragraph(" "));
                    Paragraph paragraph2 = new Paragraph();
                    paragraph2.add(new Phrase("Model:    ", mFont));
                    paragraph2.add(new Phrase(vinBean.getModel(), mFont16));
                    document.add(paragraph2);
                    document.add(new Paragraph(" "));

                    //分割线
                    LineSeparator line = new LineSeparator();
                    document.add(line);
                    document.add(new Paragraph(" "));

                    //测试报表信息
                    document.add(new Paragraph("O2 Sensor Information", mFont));
                    document.add(new Paragraph(" "));
                    // Writes one block per sensor in mSensors order: a name line and a
                    // TID/MIN/VAL/MAX/UNIT line for each bean. mMap.get(s) is non-null because
                    // sendCommand always adds a key to mSensors and to mMap together.
                    for (String s : mSensors) {
                        String nameBySensorId = CmdHelper.getNameBySensorId(s);
                        document.add(new Paragraph(" "));
                        document.add(new Paragraph(nameBySensorId, mFont16));
                        List<Mode6Bean> mode6Beans = mMap.get(s);
                        for (Mode6Bean bean : mode6Beans) {
                            document.add(new Paragraph("· " + bean.getName(), mFont16));
                            document.add(new Paragraph("   TID: " + bean.getTid() + " MIN: " + bean.getMin() + " VAL: " + bean.getValue() + " MAX: " + bean.getMax() + " UNIT: " + bean.getUnit(), mFont16));
                        }
                    }
                    // The 06 path: one block per monitor, its results stored under its command.
                    for (CmdBean cmdBean : mCmdBeanList) {
                        List<Mode6Bean> mode6Beans = mMap.get(cmdBean.getCmd());
                        if (mode6Beans == null) {
                            continue;
                        }
                        document.add(new Paragraph(" "));
                        document.add(new Paragraph(cmdBean.getCmd().substring(2, 4) + " " + cmdBean.getName(), mFont16));
                        for (Mode6Bean bean : mode6Beans) {
                            document.add(new Paragraph("· " + bean.getName(), mFont16));
                            document.add(new Paragraph("   TID: " + bean.getTid() + " MIN: " + bean.getMin() + " VAL: " + bean.getValue() + " MAX: " + bean.getMax() + " UNIT: " + bean.getUnit(), mFont16));
                        }
                    }

                    // Protocol name saved in preferences, or "NONE" when none was stored.
                    String protocolName = (String) PreferencesUtil.get(O2SensorActivity.this, "extra_protocol_name", "NONE");
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Vehicle Protocol:" + protocolName, mFont16));
                    document.add(new Paragraph("App Version: V" + UpdateHelper.getVersionName(), mFont16));

                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));

                    document.add(new Paragraph("Disclaimer", mFont));
                    document.add(new Paragraph("Disclaimer: This information is provided without warranty and is subject to the Terms of Use posted at www.obdtool.example Reproduction of this information or any portion thereof constitutes infringement of copyright.", mFont16));
                    //关闭文档
                    document.close();
                    //写入IO流
                    outputStream.flush();
                    // The stream is closed after document.close, so the whole file is written
                    // before its path is handed to the main thread.
                    outputStream.close();
                    Message msg = Message.obtain();
                    msg.obj = pdf_address;
                    msg.what = PDF_SAVE_RESULT;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // On any exception the stack trace is printed, and PDF_SAVE_FAIL, not
                    // PDF_SAVE_RESULT, dismisses the wait dialog.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();


    }

    @Override
    protected void onServiceConnect() {
        // The dialog stays up until a path ends in dismissDialog.
        showDialog();
        // The stored protocol type picks the path: 1 runs the per-sensor reads, 2 runs the 06
        // path, and any other value, including the default 0, shows no data.
        int protocolType = (int) PreferencesUtil.get(this, "extra_protocol_type", 0);
        switch (protocolType) {
            case 0:
            default:
                dismissDialog();
                ToastUtil.showToast(mContext, getString(R.string.no_data));
                break;
            case 1:
                mElv.setAdapter(mAdapter);
                getSupportSensors();
                break;
            case 2:
                mElv.setAdapter(mMode6Adapter);
                getMode6();
                break;
        }
    }

    /**
     * 获取支持的TID并发送06指令
     */
    private void getMode6() {
        // PidObdCommand1 supplies the two support strings that its callback turns into 06
        // commands.
        mService.addJobToQueue(new ObdCommandJob(new PidObdCommand1(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                //拿到支持的tid
                PidObdCommand1 command = (PidObdCommand1) cmd;
                String pid0600 = command.getPid0600();
                String pid0640 = command.getPid0640();
                // Offsets 0 and 4 become the first hex digit after 06; see addCmd for how a '1' at
                // index i becomes a command.
                addCmd(pid0600, 0);
                addCmd(pid0640, 4);
                // CmdHelper converts the collected command strings into beans. They are appended,
                // so any earlier entries in mCmdBeanList stay.
                mCmdBeanList.addAll(CmdHelper.getCmdBeanList(mContext, mCmdList));
                if (mCmdBeanList.size() == 0) {
                    ToastUtil.showToast(mContext, getString(R.string.no_data));
                    dismissDialog();
                } else {
                    // The adapter is rebuilt over the same lists and set again before reading
                    // starts.
                    mMode6Adapter = new Mode6Adapter(mContext, mCmdBeanList, mMap);
                    mElv.setAdapter(mMode6Adapter);
                    // Starts the read chain at index 0; each step queues the next only after it
                    // finishes.
                    sendCommand1(0);
                }
            }
        }));
    }

    /**
     * 添加发送的指令
     *
     * @param result Pid0600或Pid0640
     */
    private void addCmd(String result, int initPosition) {
        // target is the hex form of initPosition, and othertarget is the next digit, used when i+1
        // needs two hex digits.
        String target = Integer.toHexString(initPosition).toUpperCase();
        String othertarget = Integer.toHexString(initPosition + 1).toUpperCase();
        int length = result.length();
        // Strings of 10 characters or fewer add no commands.
        if (length > 10) {
            //起始为0时检查前10位，否则检查前16位
            int checkCount = initPosition == 0 ? 10 : 16;

            // With offset 0 only indexes 0..9 are read, so i+1 is 1..A and the two-digit branch
            // never runs. With offset 4, 16 characters are read, so the string must be at least 16
            // long.
            for (int i = 0; i < checkCount; i++) {
                String s = result.substring(i, i + 1);
                if (!s.equals("1")) {
                    continue;
                }
                String hexString = Integer.toHexString(i + 1).toUpperCase();//i是从0开始的，应该根据其+1进行16进制转换才是TID
                int ucmdLength = hexString.length();
                // Example at offset 4: a '1' at i=2 gives "0643". A '1' at i=15 gives hex "10", so
                // the entry is "06"+"5"+"0" = "0650".
                if (ucmdLength == 1) {
                    mCmdList.add("06" + target + hexString);
                } else {
                    mCmdList.add("06" + othertarget + hexString.substring(1));
                }
            }
        }
    }

    /**
     * 获取支持的传感器
     */
    private void getSupportSensors() {
        // The second sensor query is queued inside the first one's callback, so the two run in
        // order and the first command's ids come first.
        mService.addJobToQueue(new ObdCommandJob(new OxygenSensors1Command(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                OxygenSensors1Command o2s1 = (OxygenSensors1Command) cmd;
                o2s1.getFormattedResult();
                // The return value of getFormattedResult is unused here; the ids are read through
                // getSupportIds.
                mSupportSensors.addAll(o2s1.getSupportIds());
                mService.addJobToQueue(new ObdCommandJob(new OxygenSensors2Command(), new ObdCommandJob.OnFinishListener() {
                    @Override
                    public void onFinish(ObdCommand cmd) {
                        OxygenSensors2Command o2s2 = (OxygenSensors2Command) cmd;
                        o2s2.getFormattedResult();
                        mSupportSensors.addAll(o2s2.getSupportIds());
                        // TID discovery starts at prefix 0 of sensor 0 only when at least one
                        // sensor was reported.
                        if (mSupportSensors.size() != 0) {
                            getSupportTids(0, 0);
                        } else {
                            //无传感器支持
                            ToastUtil.showToast(mContext, getString(R.string.no_data));
                            dismissDialog();
                        }
                    }
                }));
            }
        }));
    }

    /**
     * 获取支持的TID
     *
     * @param position       Array的位置
     * @param sensorPosition 传感器在列表中的位置
     */
    private void getSupportTids(final int position, final int sensorPosition) {
        // Base case: after the last prefix of a sensor, move on to the next sensor. After the last
        // sensor, convert the collected commands and start reading. With two sensors this issues 8
        // requests for sensor 0 and 8 for sensor 1, then calls sendCommand(0).
        if (position >= mArray.length) {
            if (sensorPosition == mSupportSensors.size() - 1) {
                //最后一个传感器
                mCmdBeanList.addAll(CmdHelper.getCmdBeanList1(mContext, mCmdList));
                if (mCmdBeanList.size() == 0) {
                    ToastUtil.showToast(mContext, getString(R.string.no_data));
                    dismissDialog();
                } else {
                    sendCommand(0);
                }
            } else {
                getSupportTids(0, sensorPosition + 1);
            }
            return;
        }
        // The command is the prefix at this index followed by the sensor id.
        String cmd = mArray[position] + mSupportSensors.get(sensorPosition);
        mService.addJobToQueue(new ObdCommandJob(new PIDsSupportObdCommand(cmd), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                String formattedResult = cmd.getFormattedResult();
                // A "NODATA" reply adds no commands, but the walk still moves to the next prefix.
                if (!"NODATA".equals(formattedResult)) {
                    // position*2 is the TID offset; prefix index 3, for example, gives offset 6.
                    addCmd(formattedResult, position * 2, mSupportSensors.get(sensorPosition));
                }
                getSupportTids(position + 1, sensorPosition);
            }
        }));
    }

    /**
     * EventBus接收
     *
     * @param event 接收的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        switch (event.getId()) {
            // Event id 4 closes this screen.
            case 4:
                finish();
                break;
        }

    }

    /**
     * 添加发送的指令
     *
     * @param result         支持的TID
     * @param position       TID起始偏移
     * @param sensorId       传感器ID
     */
    private void addCmd(String result, int position, String sensorId) {
        String target = Integer.toHexString(position).toUpperCase();
        String othertarget = Integer.toHexString(position + 1).toUpperCase();
        int length = result.length();
        // Strings of 10 characters or fewer add nothing; otherwise characters 0..30 are read, so
        // the string needs at least 31.
        if (length > 10) {
            //检查前31位
            for (int i = 0; i < 31; i++) {
                String s = result.substring(i, i + 1);
                if (!s.equals("1")) {
                    continue;
                }
                String hexString = Integer.toHexString(i + 1).toUpperCase();
                int ucmdLength = hexString.length();
                // Example with offset 2 and sensor id s: a '1' at i=4 gives hex "5", so the entry
                // is "0525"+s. A '1' at i=16 gives hex "11", so the entry is "05"+"3"+"1"+s =
                // "0531"+s.
                if (ucmdLength == 1) {
                    //所以查询的话，05+TID+传感器ID
                    mCmdList.add("05" + target + hexString + sensorId);
                } else {
                    mCmdList.add("05" + othertarget + hexString.substring(1) + sensorId);
                }
            }
        }
    }

    /**
     * 发送指令
     *
     * @param position 数组的位置
     */
    private void sendCommand1(final int position) {
        // End of the 06 chain: hide the dialog, mark the reading finished and refresh the list.
        if (position >= mCmdBeanList.size()) {
            dismissDialog();
            mIsFinish = true;
            mMode6Adapter.notifyDataSetChanged();
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new Mode6Command(mCmdBeanList.get(position).getCmd()), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                Mode6Command mode6Command = (Mode6Command) cmd;
                // A parse failure is caught and printed and leaves no map entry for this command;
                // the chain still goes on to the next index.
                try {
                    mode6Command.getFormattedResult();
                    // Keyed by the command string, so a repeated command overwrites the earlier
                    // result.
                    mMap.put(mCmdBeanList.get(position).getCmd(), mode6Command.getMode6BeanList());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mMode6Adapter.notifyDataSetChanged();
                Message message = Message.obtain();
                message.arg1 = position + 1;
                message.what = 3;
                // Posting message 3 with a 100 ms delay spaces out successive requests and runs
                // the next step on the main thread.
                mHandler.sendMessageDelayed(message, 100);

            }
        }));
    }

    /**
     * 发送指令
     *
     * @param position 数组的位置
     */
    private void sendCommand(final int position) {
        // End of the per-sensor chain: same finishing steps as sendCommand1, but this refreshes
        // mAdapter.
        if (position >= mCmdBeanList.size()) {
            dismissDialog();
            mIsFinish = true;
            mAdapter.notifyDataSetChanged();
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new OxygenSensorCommand(mCmdBeanList.get(position).getCmd()), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                OxygenSensorCommand o2Command = (OxygenSensorCommand) cmd;
                try {
                    String formattedResult = o2Command.getFormattedResult();
                    if (!"NODATA".equals(formattedResult)) {
                        // Characters 4 and 5 follow the four-character "05"+TID prefix built in
                        // addCmd, so they are the appended sensor id.
                        String sensorId = o2Command.getCommand().substring(4, 6);
                        // A sensor's first reading creates its list and records the id in
                        // mSensors, which keeps every id in mSensors backed by a non-null list.
                        // Later readings append to that list.
                        if (mMap.get(sensorId) == null) {
                            Mode6Bean bean = o2Command.getMode6Bean();
                            List<Mode6Bean> list = new ArrayList<>();
                            list.add(bean);
                            mMap.put(sensorId, list);
                            mSensors.add(sensorId);
                        } else {
                            mMap.get(sensorId).add(o2Command.getMode6Bean());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mAdapter.notifyDataSetChanged();
                Message message = Message.obtain();
                message.arg1 = position + 1;
                message.what = 0;
                // `what` 0 resumes this method at arg1 after the delay.
                mHandler.sendMessageDelayed(message, 100);

            }
        }));
    }

    /**
     * Two-level list with one group per sensor id in mSensors and that sensor's beans as children.
     */
    class O2SensorAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return mSensors.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every id in mSensors having a list in mMap, which sendCommand guarantees.
            String s = mSensors.get(groupPosition);
            List<Mode6Bean> mode6Beans = mMap.get(s);
            return mode6Beans.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the mCmdBeanList entry at the group index; the views below read mSensors
            // instead.
            return mCmdBeanList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String s = mSensors.get(groupPosition);
            List<Mode6Bean> mode6Beans = mMap.get(s);
            return mode6Beans.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which hasStableIds reports as stable.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Recycled rows are reused; a new row is inflated without a parent only when none
                // is given.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.readcodes_parent, null);
            }
            ImageView showIcon = convertView.findViewById(R.id.iv_show);
            //根据isExpanded来区分分组展开或者关闭的状态改变之后的背景图片
            showIcon.setSelected(isExpanded);
            //根据position的数值来选择分组布局中的控件显示的内容
            String s = mSensors.get(groupPosition);
            TextView textView = convertView.findViewById(R.id.tv_name);
            // The group title is the display name CmdHelper gives for the sensor id.
            textView.setText(CmdHelper.getNameBySensorId(s));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.o2sensor_child, null);
            }
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvMin = convertView.findViewById(R.id.tv_min);
            TextView tvValue = convertView.findViewById(R.id.tv_value);
            TextView tvMax = convertView.findViewById(R.id.tv_max);
            TextView tvUnit = convertView.findViewById(R.id.tv_unit);

            String s = mSensors.get(groupPosition);
            List<Mode6Bean> mode6Beans = mMap.get(s);
            Mode6Bean mode6Bean = mode6Beans.get(childPosition);

            // Each value is shown after its own localized label string.
            tvName.setText(mode6Bean.getTidAndName());
            tvMin.setText(getString(R.string.min_before) + mode6Bean.getMin());
            tvValue.setText(getString(R.string.value_before) + mode6Bean.getValue());
            tvMax.setText(getString(R.string.max_before) + mode6Bean.getMax());
            tvUnit.setText(getString(R.string.unit_before) + mode6Bean.getUnit());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child row can be selected.
            return true;
        }

    }
}
