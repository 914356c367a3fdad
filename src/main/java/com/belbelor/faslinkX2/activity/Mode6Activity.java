/*
 * Reads OBD Mode 6 test results from a vehicle over a queued command service, shows them in an
 * expandable list and can export them as a shareable PDF report. The stored protocol type selects
 * a CAN path (Mode6Command results keyed by command in mMap) or a non-CAN path (Mode6Command2
 * results grouped by component id in mMap2). If the non-CAN path yields nothing, it falls back to
 * probing oxygen sensors with mode 05 commands and groups those results by sensor id in mMap. Each
 * step runs from the previous command's finish callback, with the next one posted through a
 * Handler after 100 ms, so only one command from these chains is queued at a time. All the lists
 * and maps are shared between the command callbacks, the adapters and the PDF worker thread.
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
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.belbelor.faslinkX2.Bean.CmdBean;
import com.belbelor.faslinkX2.Bean.Mode6Bean;
import com.belbelor.faslinkX2.Bean.Mode6Bean2;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.adapter.Mode6Adapter;
import com.belbelor.faslinkX2.adapter.Mode6Adapter2;
import com.belbelor.faslinkX2.command.common.Mode6Command;
import com.belbelor.faslinkX2.command.common.Mode6Command2;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.OxygenSensorCommand;
import com.belbelor.faslinkX2.command.common.PIDsSupportObdCommand;
import com.belbelor.faslinkX2.command.common.PidObdCommand1;
import com.belbelor.faslinkX2.command.common.PidObdCommand3;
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
import java.io.IOException;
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
 * Also acts as its own Handler.Callback: the what codes 0, 1 and 4 advance the CAN, non-CAN and
 * oxygen-sensor chains, and 2, 3 and 5 drive the PDF progress dialog, the share step and a failed
 * write.
 */
public class Mode6Activity extends BaseObdActivity implements View.OnClickListener, Handler.Callback {
    private static final int PDF_SAVE_START=2;
    private static final int PDF_SAVE_RESULT=3;
    private static final int PDF_SAVE_FAIL=5;
    /**
     * Raw command strings built by addCmd or addO2xCmd; CmdHelper turns them into mCmdBeanList,
     * which the chains walk by index.
     */
    private List<String> mCmdList;
    private List<CmdBean> mCmdBeanList;
    private ExpandableListView mElv;
    private BaseExpandableListAdapter mAdapter;
    private Handler mHandler;
    /**
     * Chosen once in getMode6 and read later by its callback and by turnToPdf to pick which
     * results are used.
     */
    private boolean mIsCan;
    //数据
    private Map<String, List<Mode6Bean>> mMap;
    /**
     * mMap above is keyed by full command string on the CAN path and by two-character sensor id in
     * the oxygen-sensor fallback; this one is keyed by component id and only filled on the non-CAN
     * path.
     */
    private Map<String, List<Mode6Bean2>> mMap2;
    //判断查看是否OK
    private boolean mIsFinish;
    /**
     * Component ids in first-seen order; they set the group order for Mode6Adapter2 and for the
     * non-CAN part of the PDF.
     */
    private List<String> mComponentIds;
    /**
     * Eight base commands spaced 0x20 apart; getSupportTids appends a sensor id to each, and its
     * index times two gives the digit that addO2xCmd places after "05".
     */
    private String[] mArray = {"0500","0520", "0540", "0560", "0580", "05A0", "05C0", "05E0"};
    /**
     * Sensor ids reported by the two oxygen-sensor support commands, in reply order; duplicates
     * are not removed.
     */
    private List<String> mSupportSensors;
    //非can
    private List<String> mSensors;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view must exist before initData, and initData must run before any command work,
        // because the callbacks use the handler and the collections it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode6);
        initView();
        initData();
    }

    private void initData() {
        // Created on the UI thread, so handleMessage, and therefore every chain step and the share
        // intent, runs on the main looper even when posted from the PDF thread.
        mHandler=new Handler(this);
        mCmdList=new ArrayList<>();
        mComponentIds=new ArrayList<>();
        mCmdBeanList=new ArrayList<>();
        mSupportSensors=new ArrayList<>();
        mSensors=new ArrayList<>();
        mMap=new HashMap<>();
        mMap2=new HashMap<>();
        // Registration is balanced by the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mElv=findViewById(R.id.lv_mode6_activity);
        TitleBar titleBar=findViewById(R.id.title_mode6_activity);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
    }

    /**
     * Runs once the command service is available. Type 2 selects the CAN path, type 1 the non-CAN
     * path, and any other value, including the default 0, stops at a no-data toast.
     */
    @Override
    protected void onServiceConnect() {
        showDialog();
        int type=(int) PreferencesUtil.get(this,"extra_protocol_type",0);
        switch (type){
            case 2:
                getMode6(true);
                break;
            case 1:
                getMode6(false);
                break;
            default:
                dismissDialog();
                ToastUtil.showToast(mContext,getString(R.string.no_data));
                break;
        }
    }

    /**
     * First asks which Mode 6 IDs the vehicle supports with one bitmap query, then builds the
     * command list and starts the per-command chain for the chosen path.
     */
    private void getMode6(boolean isCan) {
        mIsCan=isCan;
        ObdCommand obdCommand=(isCan)?new PidObdCommand1():new PidObdCommand3();
        mService.addJobToQueue(new ObdCommandJob(obdCommand, new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                // Both branches read the same eight bitmaps; the second argument of addCmd is the
                // bitmap index times two, which becomes the high hex digit of the generated IDs.
                if (mIsCan){
                    PidObdCommand1 command=(PidObdCommand1) cmd;
                    String zero=command.getPid0600();
                    String first=command.getPid0620();
                    String second=command.getPid0640();
                    String third=command.getPid0660();
                    String fourth=command.getPid0680();
                    String fifth=command.getPid06A0();
                    String sixth=command.getPid06C0();
                    String seventh=command.getPid06E0();
                    //地址
                    addCmd(zero,0);
                    addCmd(first,2);
                    addCmd(second,4);
                    addCmd(third,6);
                    addCmd(fourth,8);
                    addCmd(fifth,10);
                    addCmd(sixth,12);
                    addCmd(seventh,14);
                }else {
                    PidObdCommand3 command=(PidObdCommand3) cmd;
                    String zero=command.getPid0600();
                    String first=command.getPid0620();
                    String second=command.getPid0640();
                    String third=command.getPid0660();
                    String fourth=command.getPid0680();
                    String fifth=command.getPid06A0();
                    String sixth=command.getPid06C0();
                    String seventh=command.getPid06E0();
                    //地址
                    addCmd(zero,0);
                    addCmd(first,2);
                    addCmd(second,4);
                    addCmd(third,6);
                    addCmd(fourth,8);
                    addCmd(fifth,10);
                    addCmd(sixth,12);
                    addCmd(seventh,14);
                }
                // CmdHelper may return fewer beans than commands, so the emptiness check below is
                // made on the beans, not on mCmdList.
                mCmdBeanList.addAll(CmdHelper.getCmdBeanList(mContext,mCmdList));
                if (mCmdBeanList.size()==0){
                    ToastUtil.showToast(mContext,getString(R.string.no_data));
                    dismissDialog();
                }else {
                    // The adapter is attached before the first result arrives, so the list fills
                    // in step by step as each callback calls notifyDataSetChanged.
                    if (mIsCan){
                        mAdapter=new Mode6Adapter(mContext,mCmdBeanList,mMap);
                        mElv.setAdapter(mAdapter);
                        sendCommand(0);
                    } else {
                        mAdapter=new Mode6Adapter2(mContext,mComponentIds,mMap2);
                        mElv.setAdapter(mAdapter);
                        sendCommand1(0);
                    }
                }
            }
        }));
    }

    /**
     * Turns a supported-ID bitmap string into "06xx" commands. Each '1' at index i stands for ID
     * offset i+1 within the block. Example with position 2 (left "2", right "3"): i=0 gives s "1"
     * and "0621"; i=15 gives s "10" and "0630"; i=30 gives s "1F" and "063F". Replies of 10
     * characters or fewer add nothing.
     */
    private void addCmd(String data, int position){
        String left=Integer.toHexString(position).toUpperCase();
        String right=Integer.toHexString(position+1).toUpperCase();
        if(data.length()>10){
            // Only characters 0 to 30 are read; the 32nd position of the bitmap is never turned
            // into a command.
            for (int i = 0; i <31 ; i++) {
                String substring=data.substring(i,i+1);
                if (substring.equals("1")){
                    String s=Integer.toHexString(i+1).toUpperCase();
                    if(s.length()==1){
                        String pre="06"+left;
                        mCmdList.add(pre+s);
                    }else {
                        String pre="06"+right;
                        String suffix=s.substring(1);
                        mCmdList.add(pre+suffix);
                    }
                }
            }
        }
    }

    /**
     * One step of the CAN chain: sends the command at position, stores its bean list under the
     * command string and schedules position+1. Past the end it closes the dialog and marks the
     * data complete for sharing.
     */
    private void sendCommand(final int position) {
        // A step that comes after the screen is gone, pending or from a late reply, ends its
        // chain here.
        if (isDestroyed()) return;
        if (position>=mCmdBeanList.size()){
            dismissDialog();
            mIsFinish=true;
            mAdapter.notifyDataSetChanged();
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new Mode6Command(mCmdBeanList.get(position).getCmd()), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                Mode6Command command=(Mode6Command) cmd;
                // A parse failure only skips storing this command's results; the chain still moves
                // on, so one bad reply does not stop the later commands.
                try {
                    command.getFormattedResult();
                    mMap.put(mCmdBeanList.get(position).getCmd(),command.getMode6BeanList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                // Posting through the handler with a 100 ms delay, instead of calling sendCommand
                // directly, spaces the requests and starts the next step from the main looper
                // rather than inside the service callback.
                Message message=Message.obtain();
                message.arg1=position+1;
                message.what=0;
                mHandler.sendMessageDelayed(message,100);
            }
        }));
    }

    /**
     * The non-CAN version of sendCommand. Results are spread across component ids instead of being
     * stored per command, and an empty mMap2 at the end starts the oxygen-sensor fallback instead
     * of finishing.
     */
    private void sendCommand1(final int position) {
        if (isDestroyed()) return;
        if (position>=mCmdBeanList.size()){
            mAdapter.notifyDataSetChanged();
            //开启获取支持的传感器水平，因为传感器可能无法获取数据，但是在支持的传感器里
            if (mMap2.size()==0){
                // The adapter is swapped before the fallback starts; the dialog stays open, and
                // the fallback closes it when its chain ends or finds nothing. Its command list
                // is built afresh, without the 06 commands.
                mCmdList.clear();
                mCmdBeanList.clear();
                mAdapter=new O2SensorAdapter();
                mElv.setAdapter(mAdapter);
                getSupportSensors();
            }else {
                dismissDialog();
                mIsFinish=true;
            }
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new Mode6Command2(mCmdBeanList.get(position).getCmd()), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                Mode6Command2 command=(Mode6Command2) cmd;
                try {
                    command.getFormattedResult();
                    List<Mode6Bean2> list=command.getMode6BeanList();
                    for (int i = 0; i < list.size(); i++) {
                        Mode6Bean2 mode6Bean2=list.get(i);
                        String componentId=mode6Bean2.getComponentId();
                        // A component id seen before adds to its list; a new one gets a list and
                        // is added to mComponentIds, which keeps group order stable across
                        // replies.
                        if (mMap2.containsKey(componentId)){
                            mMap2.get(componentId).add(mode6Bean2);
                        }else {
                            List<Mode6Bean2> l=new ArrayList<>();
                            l.add(mode6Bean2);
                            mMap2.put(componentId,l);
                            mComponentIds.add(componentId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                Message message=Message.obtain();
                message.arg1=position+1;
                message.what=1;
                mHandler.sendMessageDelayed(message,100);
            }
        }));
    }

    /**
     * Sharing needs both a finished chain (mIsFinish) and at least one stored result in either
     * map; otherwise a no-data dialog is shown with its buttons hidden.
     */
    private void share(){
        if (mIsFinish && (mMap.size()!=0 || mMap2.size()!=0)){
            turnToPdf();
        }else {
            CommonDialog commonDialog=new CommonDialog(this,getString(R.string.no_data));
            commonDialog.hideButton();
            commonDialog.show();
        }
    }

    /**
     * Builds the report on a worker thread and hands the file path back to the main thread through
     * PDF_SAVE_RESULT for the share chooser.
     */
    private void turnToPdf() {
        //判断目录存不存在
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/faslinkX";
        File filePath = new File(sdcardPath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        //时间
        long l=System.currentTimeMillis();
        Date date=new Date(l);
        // The timestamp in the name makes each export a new file, such as
        // Mode6-<yyyyMMdd_HHmmss>.pdf in the faslinkX folder.
        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd_HHmmss");
        //pdf文件地址
        String add=sdcardPath+File.separator+"Mode6"+"-"+format.format(date)+".pdf";
        // The progress dialog is requested before the thread starts; the success path sends
        // PDF_SAVE_RESULT and a failure PDF_SAVE_FAIL, which dismiss it.
        mHandler.sendEmptyMessage(PDF_SAVE_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //开始创建pdf
                Document document=new Document();
                try {
                    //创建pdf
                    FileOutputStream fileOutputStream=new FileOutputStream(add);
                    PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
                    //16号字体
                    BaseFont baseFont=BaseFont.createFont();
                    Font font16B=new Font(baseFont,16,Font.BOLD);
                    Font font16=new Font(baseFont,16,Font.NORMAL);
                    // Header and Footer are page event handlers that the writer calls as pages are
                    // produced.
                    writer.setPageEvent(new Header("Mode 6 Report"));
                    writer.setPageEvent(new Footer());
                    writer.setViewerPreferences(PdfWriter.PageLayoutOneColumn);
                    // Margins are left, right, top and bottom in points and must be set before
                    // document.open() to apply to the first page.
                    document.setMargins(36,36,70,70);
                    //打开文档
                    document.open();
                    //正文
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
                    document.add(new Paragraph(simpleDateFormat.format(date),font16));
                    // The VIN, model year, make and model all come from the VIN data held by
                    // FlApplication.
                    VinBean vinBean=FlApplication.sInstance.getVin();
                    document.add(new Paragraph("VIN:    "+vinBean.getVin(),font16B));
                    document.add(new Paragraph(" "));
                    Paragraph p4=new Paragraph();
                    p4.add(new Phrase("Model Year:    ",font16B));
                    p4.add(new Phrase(vinBean.getYear(),font16));
                    document.add(p4);
                    document.add(new Paragraph(" "));
                    Paragraph p5=new Paragraph();
                    p5.add(new Phrase("Make:    ",font16B));
                    p5.add(new Phrase(vinBean.getMake(),font16));
                    document.add(p5);
                    document.add(new Paragraph(" "));
                    Paragraph p6=new Paragraph();
                    p6.add(new Phrase("Model:    ",font16B));
                    p6.add(new Phrase(vinBean.getModel(),font16));
                    document.add(p6);
                    document.add(new Paragraph(" "));

                    LineSeparator lineSeparator=new LineSeparator();
                    document.add(lineSeparator);

                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Mode 6 Information",font16B));
                    document.add(new Paragraph(" "));

                    // The CAN section walks mCmdBeanList in chain order; characters 2 and 3 of a
                    // command such as "0621" give the ID shown, here "21".
                    if (mIsCan){
                        for (CmdBean cmdBean:mCmdBeanList){
                            document.add(new Paragraph(" "));
                            document.add(new Paragraph(cmdBean.getCmd().substring(2,4)+" "+cmdBean.getName(),font16));
                            //mode6bean是每个ID下的内容
                            List<Mode6Bean> list=mMap.get(cmdBean.getCmd());
                            for (Mode6Bean mode6Bean:list){
                                document.add(new Paragraph(" "));
                                document.add(new Paragraph("· "+mode6Bean.getName(),font16));
                                document.add(new Paragraph("   "+"TID: "+mode6Bean.getTid()+" MIN: "+mode6Bean.getMin()+" VAL: "+mode6Bean.getValue()+" MAX: "+mode6Bean.getMax()+" UNIT: "+mode6Bean.getUnit(),font16));
                            }
                        }
                    }else {
                        // The oxygen-sensor fallback's results, by sensor.
                        for (String id:mSensors){
                            document.add(new Paragraph(" "));
                            document.add(new Paragraph(CmdHelper.getNameBySensorId(id),font16));
                            for (Mode6Bean mode6Bean:mMap.get(id)){
                                document.add(new Paragraph(" "));
                                document.add(new Paragraph("· "+mode6Bean.getName(),font16));
                                document.add(new Paragraph("   "+"TID: "+mode6Bean.getTid()+" MIN: "+mode6Bean.getMin()+" VAL: "+mode6Bean.getValue()+" MAX: "+mode6Bean.getMax()+" UNIT: "+mode6Bean.getUnit(),font16));
                            }
                        }
                        //componentId字段下的所有数据
                        for (String id:mComponentIds){
                            document.add(new Paragraph(" "));
                            document.add(new Paragraph("ComponentId"+" "+id,font16));
                            //mode6bean2是每个ID下的内容
                            List<Mode6Bean2> list=mMap2.get(id);
                            // Each component group lists its beans in the order the replies
                            // arrived.
                            for (Mode6Bean2 mode6Bean2:list){
                                document.add(new Paragraph(" "));
                                document.add(new Paragraph("· "+mode6Bean2.getName(),font16));
                                document.add(new Paragraph("   "+"TID: "+mode6Bean2.getTid()+" MIN: "+mode6Bean2.getMin()+" VAL: "+mode6Bean2.getValue()+" MAX: "+mode6Bean2.getMax()+" UNIT: "+mode6Bean2.getUnit(),font16));
                            }
                        }
                    }

                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    // The protocol name is read from the same preferences store as the protocol
                    // type, with "NONE" as the default.
                    String protocolName=(String)PreferencesUtil.get(Mode6Activity.this,"extra_protocol_name","NONE");
                    document.add(new Paragraph("Vehicle Protocol:"+protocolName,font16));
                    document.add(new Paragraph("App Version: "+"V"+ UpdateHelper.getVersionName(),font16));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph(" "));

                    document.add(new Paragraph("Disclaimer",font16B));
                    document.add(new Paragraph("This information is provided without warranty and is subject to the Terms of " +
                            "Use posted at www.vendor.example. Reproduction of this information or any portion thereof consititutes infringement of copyright",font16));
                    //关闭document
                    document.close();
                    // The stream is flushed and closed after document.close(), and the path is
                    // posted only once the file is complete.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    Message message=Message.obtain();
                    message.obj=add;
                    message.what=PDF_SAVE_RESULT;
                    mHandler.sendMessage(message);
                } catch (DocumentException | IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PDF_SAVE_FAIL);
                }
            }
        }).start();
    }

    /**
     * Only the left and right title images are handled; clicks on rightImage2 reach the default
     * branch and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing pending what 0 and what 1 messages keeps delayed CAN and non-CAN steps from
        // running after the activity is gone.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
    }
    /**
     * A BlueToothEvent with id 4 closes the screen; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        switch (event.getId()){
            case 4:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case 0:
                sendCommand(message.arg1);
                break;
            case 1:
                sendCommand1(message.arg1);
                break;
            case PDF_SAVE_START:
                showDialog();
                break;
            // The PDF is shared as a stream extra; the URI comes from CommUtils.getUriForFile, and
            // the read-permission flag lets the receiving app open it.
            case PDF_SAVE_RESULT:
                dismissDialog();
                String add=(String)message.obj;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mContext,new File(add)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "share"));
                break;
            case PDF_SAVE_FAIL:
                dismissDialog();
                ToastUtil.showToast(mContext, R.string.pdf_save_fail);
                break;
            case 4:
                sendO2Command(message.arg1);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // extra for a plain Handler.
        return false;
    }
    //非can获取传感器情况

    private void getSupportSensors() {
        // Queries the two oxygen-sensor support commands one after the other, collecting their
        // ids, and starts the TID probing only if at least one sensor was reported.
        mService.addJobToQueue(new ObdCommandJob(new OxygenSensors1Command(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                OxygenSensors1Command command=(OxygenSensors1Command) cmd;
                command.getFormattedResult();
                mSupportSensors.addAll(command.getSupportIds());
                mService.addJobToQueue(new ObdCommandJob(new OxygenSensors2Command(), new ObdCommandJob.OnFinishListener() {
                    @Override
                    public void onFinish(ObdCommand cmd) {
                        OxygenSensors2Command command2=(OxygenSensors2Command) cmd;
                        command2.getFormattedResult();
                        mSupportSensors.addAll(command2.getSupportIds());
                        if (mSupportSensors.size()!=0){
                            getSupportTids(0,0);
                        }else {
                            ToastUtil.showToast(mContext,getString(R.string.no_data));
                            dismissDialog();
                        }
                    }
                }));
            }
        }));
    }

    /**
     * Nested loop done through callbacks: position walks the eight mArray prefixes for the sensor
     * at position1, then position1 moves to the next sensor. With two sensors the calls run (0,0)
     * to (8,0), then (0,1) to (8,1), and the command list is built at (8,1).
     */
    private void getSupportTids(final int position, final int position1){
        if (isDestroyed()) return;
        if (position>=mArray.length){
            // Only the last sensor's pass builds the bean list and starts sendO2Command; earlier
            // sensors restart the prefix walk at 0. mSupportSensors is never empty here because
            // getSupportSensors checks for that first.
            if (position1==(mSupportSensors.size()-1)){
                mCmdBeanList.addAll(CmdHelper.getCmdBeanList1(mContext,mCmdList));
                if (mCmdBeanList.size()!=0){
                    sendO2Command(0);
                }else {
                    ToastUtil.showToast(mContext,getString(R.string.no_data));
                    dismissDialog();
                }
            }else {
                getSupportTids(0,position1+1);
            }
            return;
        }
        // The probe is the prefix plus the sensor id, such as "0520" followed by the id for
        // position 1.
        mService.addJobToQueue(new ObdCommandJob(new PIDsSupportObdCommand(mArray[position]+mSupportSensors.get(position1)), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                String result=cmd.getFormattedResult();
                // A "NODATA" reply means this prefix has no supported TIDs for the sensor, so it
                // is skipped, but the walk still goes on.
                if (!"NODATA".equals(result)){
                    //表示可用
                    addO2xCmd(result,position*2,mSupportSensors.get(position1));
                }
                getSupportTids(position+1,position1);
            }
        }));
    }

    /**
     * Works like addCmd but builds "05" commands and appends the sensor id. Example: position 2
     * (from mArray index 1) with '1' at i=4 gives s "5" and "0525" plus the id; '1' at i=20 gives
     * s "15" and "0535" plus the id.
     */
    private void addO2xCmd(String data, int position,String id){
        String left= Integer.toHexString(position).toUpperCase();
        String right=Integer.toHexString(position+1).toUpperCase();
        if(data.length()>10){
            for (int i = 0; i <31 ; i++) {
                String substring=data.substring(i,i+1);
                if (substring.equals("1")){
                    String s=Integer.toHexString(i+1).toUpperCase();
                    if(s.length()==1){
                        String pre="05"+left;
                        String l=pre+s;
                        mCmdList.add(l+id);
                    }else {
                        String pre="05"+right;
                        String suffix=s.substring(1);
                        String l=pre+suffix;
                        mCmdList.add(l+id);
                    }
                }
            }
        }
    }

    /**
     * One step of the oxygen-sensor chain, paced through what 4. Each usable reply adds one bean
     * to its sensor's group; past the end it closes the dialog and marks the data complete.
     */
    private void sendO2Command(final int position) {
        if (isDestroyed()) return;
        if (position>=mCmdBeanList.size()){
            dismissDialog();
            mIsFinish=true;
            mAdapter.notifyDataSetChanged();
            return;
        }
        mService.addJobToQueue(new ObdCommandJob(new OxygenSensorCommand(mCmdBeanList.get(position).getCmd()), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                OxygenSensorCommand command=(OxygenSensorCommand) cmd;
                try {
                    String result=command.getFormattedResult();
                    if (!"NODATA".equals(result)){
                        //表示可用 根据传感器id存到map里
                        String id=command.getCommand().substring(4,6);
                        // The first reading for a sensor creates its list and adds the sensor to
                        // mSensors, which adds a group to the list view; later readings are
                        // appended to that list.
                        if (mMap.get(id)==null){
                            //表示没有
                            Mode6Bean bean=command.getMode6Bean();
                            List<Mode6Bean> list=new ArrayList<>();
                            list.add(bean);
                            mMap.put(id,list);
                            mSensors.add(id);
                        }else {
                            List<Mode6Bean> list=mMap.get(id);
                            list.add(command.getMode6Bean());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                Message message=Message.obtain();
                message.arg1=position+1;
                message.what=4;
                mHandler.sendMessageDelayed(message,100);
            }
        }));
    }

    /**
     * Expandable list of oxygen-sensor results with one group per entry in mSensors and one child
     * per Mode6Bean stored under that sensor id in mMap.
     */
    class O2SensorAdapter extends BaseExpandableListAdapter{

        @Override
        public int getGroupCount() {
            return mSensors.size();
        }

        @Override
        public int getChildrenCount(int position) {
            // Every id in mSensors has a non-null list in mMap, because sendO2Command adds to both
            // at the same time.
            return mMap.get(mSensors.get(position)).size();
        }

        @Override
        public Object getGroup(int pos) {
            return mCmdBeanList.get(pos);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return mMap.get(mSensors.get(groupPos)).get(childPos);
        }

        @Override
        public long getGroupId(int pos) {
            return pos;
        }

        @Override
        public long getChildId(int groupPos, int childPos) {
            return childPos;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int pos, boolean b, View view, ViewGroup viewGroup) {
            // Recycled row views are reused and only newly needed ones are inflated; the arrow
            // image shows the expanded state through its selected flag.
            if (view==null){
                view= LayoutInflater.from(mContext).inflate(R.layout.readcodes_parent,null);
            }
            ImageView imageView=view.findViewById(R.id.iv_show);
            imageView.setSelected(b);

            TextView textView=view.findViewById(R.id.tv_name);
            // The group title is looked up from the sensor id by CmdHelper, not taken from a
            // command bean.
            textView.setText(CmdHelper.getNameBySensorId(mSensors.get(pos)));

            return view;
        }

        @Override
        public View getChildView(int groupPos, int childPos, boolean b, View view, ViewGroup viewGroup) {
            if (view==null){
                view=LayoutInflater.from(mContext).inflate(R.layout.o2sensor_child,null);
            }
            TextView name=view.findViewById(R.id.tv_name);
            TextView min=view.findViewById(R.id.tv_min);
            TextView value=view.findViewById(R.id.tv_value);
            TextView max=view.findViewById(R.id.tv_max);
            TextView unit=view.findViewById(R.id.tv_unit);

            // Each child row shows the TID and name, then min, value, max and unit, each after its
            // string-resource label.
            Mode6Bean bean= mMap.get(mSensors.get(groupPos)).get(childPos);
            name.setText(bean.getTidAndName());
            min.setText(getString(R.string.min_before)+bean.getMin());
            value.setText(getString(R.string.value_before)+bean.getValue());
            max.setText(getString(R.string.max_before)+bean.getMax());
            unit.setText(getString(R.string.unit_before)+bean.getUnit());

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }
    }
}
