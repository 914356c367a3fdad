/*
 * Shows live readings for the checked commands and polls them one at a time through the main
 * activity's service. initData turns each checked CmdInfo into a LiveBean with its range, unit and
 * colour. getData then queues a job for the row at mPosition; each finished job stores its result,
 * moves to the next row and queues again while mIsReading stays true. Reading starts on resume or
 * when the fragment is shown, only while the activity reports CONNECT_AND_PROTOCOL_SELECT, and
 * stops on pause, hide or destroy. Hiding saves the samples as a report; share saves one too and
 * writes it out as a CSV file to send.
 */
package com.belbelor.faslinkX2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbelor.faslinkX2.Bean.LiveBean;
import com.belbelor.faslinkX2.Bean.LiveReportBean;
import com.belbelor.faslinkX2.Bean.UnitBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.LiveSettingActivity;
import com.belbelor.faslinkX2.activity.MainActivity;
import com.belbelor.faslinkX2.adapter.LiveAdapter;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.utils.ObdUtil;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.model.CmdInfo;
import com.belbelor.faslinkX2.model.LiveDataReport;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ResUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.db.CmdInfoService;
import com.belbelor.faslinkX2.utils.db.LiveDataReportService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveFragment extends Fragment implements View.OnClickListener {
    private LiveAdapter mAdapter;
    private List<LiveBean> mData;
    private ListView mLv;
    /**
     * True while hidden; onResume checks it so that a hidden fragment neither reloads nor starts
     * reading.
     */
    private boolean mIsHidden;
    /**
     * Each job callback reads this to decide whether to queue the next row, so clearing it ends
     * the loop once the job in flight reports back.
     */
    private boolean mIsReading;
    /**
     * Index in mData of the row being read; it wraps back to 0 after the last row.
     */
    int mPosition;
    private MainActivity mActivity;
    /**
     * The command of the job queued last; an older job's callback (from before a pause or hide)
     * neither records nor goes on.
     */
    private ObdCommand mCommand;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        initView(view);
        initData();
        return view;
    }

    private void showTip() {
        // The live guide appears at most once: only while both the global tips switch and the live
        // tip flag are on, after which the flag is stored as false.
        if ((Boolean) PreferencesUtil.get(mActivity, "tips_on", true)) {
            if ((Boolean) PreferencesUtil.get(mActivity, "tip_live", true)) {
                mActivity.showLiveGuide();
                PreferencesUtil.put(mActivity, "tip_live", false);
            }
        }
    }

    private void initData() {
        // Rows and the read position are reset, so samples gathered before a reload are dropped.
        mData.clear();
        mPosition = 0;

        List<CmdInfo> list = CmdInfoService.instance().getCmdInfoCheckedList();
        for (CmdInfo cmdInfo : list) {
            LiveBean bean = new LiveBean();
            String unit = cmdInfo.getUnit();
            boolean isMetric = CommUtils.isMetric(unit);
            int unitChoose = cmdInfo.getUnitChoose();
            String min;
            String max;
            // A non-empty custom minimum makes both custom bounds replace the command's defaults;
            // the custom maximum is used without a check of its own.
            if (TextUtils.isEmpty(cmdInfo.getCustomMin())) {
                min = cmdInfo.getMin();
                max = cmdInfo.getMax();
            } else {
                min = cmdInfo.getCustomMin();
                max = cmdInfo.getCustomMax();
            }

            // unitChoose 0 forces metric display even when the unit itself is not metric.
            if (unitChoose == 0) {
                isMetric = true;
            }

            if (isMetric) {
                bean.setMin(min);
                bean.setMax(max);
            } else {
                //imperial
                UnitBean unitBean = CommUtils.getUnit(cmdInfo.getUnitChoose(), false,
                        cmdInfo.getMetricDecimal(), cmdInfo.getImperialDecimal());
                // In imperial mode the bounds are the metric strings parsed as doubles and
                // converted by the UnitBean built for the chosen unit and decimal settings.
                bean.setMin(unitBean.getValue(Double.parseDouble(min)));
                bean.setMax(unitBean.getValue(Double.parseDouble(max)));
                bean.setUnitBean(unitBean);
            }

            bean.setUnit(unit);
            bean.setColor(cmdInfo.getColor());
            bean.setId((int) cmdInfo.getId());
            bean.setType(cmdInfo.getType());
            bean.setMetric(isMetric);

            // The command name is the name of a string resource, looked up by name to get the
            // label shown.
            int nameResId = ResUtil.getResId(cmdInfo.getName(), R.string.class);
            bean.setName(getString(nameResId));
            mData.add(bean);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void getData() {
        // Precondition: mData is not empty; both places that start reading check the size before
        // the first call.
        LiveBean live = mData.get(mPosition);
        ObdCommand command = ObdUtil.getObdCommandById(live.getId());
        ObdCommandJob job = new ObdCommandJob(command, new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand command) {
                if (command != mCommand) {
                    return;
                }
                String result = command.getFormattedResult();
                LiveBean liveBean = mData.get(mPosition);
                liveBean.addPoints(result);
                mAdapter.notifyDataSetChanged();
                if (mIsReading) {
                    // The index wraps with the list size: with 3 rows, position 2 becomes 3 % 3 =
                    // 0, so polling cycles through all rows until mIsReading is cleared.
                    mPosition = ++mPosition % mData.size();
                    getData();
                }
            }
        });
        // mCommand is set before queueing, so this job's callback passes the check in onFinish
        // while callbacks of earlier jobs are ignored.
        mCommand = command;
        mActivity.getService().addJobToQueue(job);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the read chain at its next callback.
        mIsReading = false;
    }

    /**
     * Stores the current samples as a report and returns it, or returns null when there are no
     * rows. The id and the time share one millisecond timestamp. The vehicle fields come from the
     * application's VIN bean, and the rows become a JSON list of name, unit and points kept in the
     * live field.
     */
    private LiveDataReport saveReport() {
        VinBean vinBean = FlApplication.sInstance.getVin();
        if (mData.size() == 0) {
            return null;
        }
        long time = System.currentTimeMillis();
        LiveDataReport report = new LiveDataReport();
        Gson gson = new Gson();
        report.setId(time);
        report.setVin(vinBean.getVin());
        report.setModel(vinBean.getModel());
        report.setMake(vinBean.getMake());
        report.setYear(vinBean.getYear());
        report.setTime(time);

        List<LiveReportBean> list = new ArrayList<>();
        for (LiveBean liveBean : mData) {
            LiveReportBean reportBean = new LiveReportBean();
            reportBean.setName(liveBean.getName());
            reportBean.setUnit(liveBean.getUnit());
            reportBean.setPoints(liveBean.getPoints());
            list.add(reportBean);
        }
        String live = gson.toJson(list);
        report.setLive(live);
        LiveDataReportService.instance().save(report);
        return report;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither reloads nor starts reading when its activity resumes.
        if (mIsHidden) {
            return;
        }
        showTip();
        // Rebuilt on every visible resume, so the rows follow the commands as they are checked
        // now.
        initData();
        if (mActivity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT) {
            this.mActivity.getService().cancelTask();
            mIsReading = true;

            // Points are cleared so that each reading session starts with empty samples.
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setPoints(null);
            }
            if (mData.size() > 0) {
                Handler handler = new Handler();
                // The first read is posted on the main thread 100 ms later rather than run here;
                // every later read is queued from the previous job's callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsReading = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Recording the state lets onResume skip its work while the fragment is hidden.
        mIsHidden = hidden;
        if (hidden) {
            mIsReading = false;
            // Hiding ends reading and saves whatever samples exist as a report; with no rows,
            // nothing is saved.
            saveReport();
        } else {
            showTip();
            // Unlike onResume, showing the fragment again does not reload the rows; it only clears
            // their points and restarts from row 0.
            if (mActivity.getConnectStatus() == MainActivity.CONNECT_AND_PROTOCOL_SELECT) {
                mIsReading = true;
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setPoints(null);
                }
                if (mData.size() > 0) {
                    mPosition = 0;
                    getData();
                }
            }
        }
    }

    private void initView(View view) {
        mLv = view.findViewById(R.id.lv_live_fragment);
        mData = new ArrayList<>();
        mAdapter = new LiveAdapter(mActivity, mData);
        mLv.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        // Only the leftImage and rightImage ids are handled: the first opens the live settings
        // screen and the second runs share. Any other id does nothing.
        switch (v.getId()) {
            case R.id.leftImage:
                startActivity(new Intent(mActivity, LiveSettingActivity.class));
                break;
            case R.id.rightImage:
                share();
                break;
        }
    }

    public void share() {
        // Nothing is exported while the first row has no samples; a dialog with the empty-log
        // message is shown instead.
        if (mData.size() == 0 || mData.get(0).getPoints() == null) {
            CommonDialog mDialog = new CommonDialog(mActivity, getString(R.string.log_empty));
            mDialog.hideButton();
            mDialog.show();
            return;
        }

        // share also stores the report, so every share that gets this far adds one saved report.
        LiveDataReport report = saveReport();
        if (report == null) {
            return;
        }

        String dirStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/faslinkX";
        StringBuffer buffer = new StringBuffer();
        buffer.append("faslinkX Data Log");
        buffer.append("\n");
        Date date = new Date(report.getTime());
        // java.util.Date counts getYear from 1900 and getMonth from 0, hence the added 1900 and 1.
        // No field is zero-padded, so five minutes and three seconds past nine prints as 9:5:3.
        buffer.append((date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate() + " " + date.getHours() + ":" + date.getMinutes() + ":" + date.getSeconds());
        buffer.append("\n");
        // The rows are read back from the report's JSON rather than from mData, so the file
        // matches what was saved.
        String string = report.getLive();
        Gson gson = new Gson();
        Type type = new TypeToken<List<LiveReportBean>>() {
        }.getType();
        List<LiveReportBean> list = gson.fromJson(string, type);
        int cmdNum = list.size();
        // Header row: Time(s), then one Name(unit) column per command, separated by commas.
        buffer.append("Time(s)");
        for (int i = 0; i < cmdNum; i++) {
            LiveReportBean liveReportBean = list.get(i);
            buffer.append(",");
            buffer.append(liveReportBean.getName());
            buffer.append("(");
            buffer.append(liveReportBean.getUnit());
            buffer.append(")");
        }

        buffer.append("\n");
        // the last command has the fewest samples, so its count bounds every row
        if (list.get(cmdNum - 1).getPoints() != null) {
            int pointsNum = list.get(cmdNum - 1).getPoints().size();
            for (int i = 0; i < pointsNum; i++) {
                // The time column is the row index times 0.4, so rows 0, 1 and 2 show 0.0, 0.4 and
                // 0.8.
                buffer.append(i * 0.4);
                for (int j = 0; j < cmdNum; j++) {
                    LiveReportBean liveReportBean = list.get(j);
                    String point = liveReportBean.getPoints().get(i).toString();
                    // Newlines inside a value become spaces, so each sample stays on its CSV row.
                    point = point.replace("\n", " ");
                    buffer.append(",");
                    buffer.append(point);
                }
                buffer.append("\n");
            }
        }

        // The directory is created only when absent, and the result of mkdirs is only logged.
        if (!new File(dirStr).exists()) {
            LogUtil.i("测试是否成功" + new File(dirStr).mkdirs());
        }
        // The file name depends only on the VIN, so a later share for the same vehicle overwrites
        // the earlier file.
        String fileName = "bddatalog-" + report.getVin() + ".csv";
        File file = new File(dirStr, fileName);
        try (OutputStream fos = new FileOutputStream(file)) {

            // getBytes without a charset encodes with the platform default.
            byte bytes[] = buffer.toString().getBytes();
            fos.write(bytes);
            fos.close();
        } catch (
                Exception e) {
            // Write failures are printed and told to the user, and nothing is shared.
            e.printStackTrace();
            ToastUtil.showToast(mActivity, R.string.pdf_save_fail);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/comma-separated-values");
        // The file is passed as a URI from CommUtils.getUriForFile, and the read-permission flag
        // lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, CommUtils.getUriForFile(mActivity, new File(dirStr + "/" + fileName)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "share"));
    }
}
