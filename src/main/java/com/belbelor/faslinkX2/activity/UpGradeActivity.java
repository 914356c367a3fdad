/*
 * Shows a firmware upgrade screen with a simulated progress ring. Tapping start launches a
 * background thread that raises a shared counter every 300 ms and posts each value to a
 * main-thread Handler. The handler draws the value and, while it is below 95, queues a DTC-count
 * OBD job through the inherited service, keeping at most one job in flight. At 98 it asks the
 * service to rename the device to the app name plus the stored firmware version. The rename
 * callback either records the upgrade in preferences or resets the progress and re-enables the
 * button.
 */
package com.belbelor.faslinkX2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.control.DtcNumberObdCommand;
import com.belbelor.faslinkX2.inter.UpdateCallback;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.RoundProgressBar;
import com.belbelor.faslinkX2.view.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpGradeActivity extends BaseObdActivity implements View.OnClickListener, Handler.Callback {
    private RoundProgressBar mProgressView;
    private Button mBtnStart;
    /**
     * Set true by the start button and false in onDestroy; the worker loop checks it on every
     * step, and handleMessage drops any step that arrives once it is false.
     */
    private volatile boolean mIsRunning;
    /**
     * Raised by the worker thread and read or reset on the main thread; each value from 1 to 98 is
     * posted as Message.what.
     */
    private volatile int mProgress;
    private Handler mHandler;
    private ImageView mIvPic;
    private TextView mTvLatestVersion;
    private TextView mTvCurrentVersion;
    /**
     * Blocks a new OBD job while the previous one is still pending; the job's finish listener
     * clears it.
     */
    private boolean mIsReading;
    /**
     * Read from preferences key firmware_version in initView, with an empty string as default, and
     * appended to the new device name.
     */
    private String mVersion;

    /**
     * The extra keys must match the ones initData reads; a missing extra is shown as "Vnull".
     */
    public static void actStart(Context context, String latestVersion, String currentVersion) {
        Intent starter = new Intent(context, UpGradeActivity.class);
        starter.putExtra("latestVersion", latestVersion);
        starter.putExtra("currentVersion", currentVersion);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        initView();
        initData();
        // Paired with the unregister call in onDestroy; events are delivered on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initData() {
        String currentVersion = getIntent().getStringExtra("currentVersion");
        String latestVersion = getIntent().getStringExtra("latestVersion");
        mTvLatestVersion.setText("V"+latestVersion);
        mTvCurrentVersion.setText("V"+currentVersion);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        // Events with any other id are ignored.
        if (event.getId() == 4) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The worker loop exits at its next condition check; handleMessage drops the progress
        // already posted and the one step the loop may still post.
        mIsRunning = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        mVersion = (String) PreferencesUtil.get(this,"firmware_version","");
        TitleBar mtTitleBar = (TitleBar) findViewById(R.id.titlebar_upgrade_activity);
        mtTitleBar.leftImage.setOnClickListener(this);
        mtTitleBar.rightImage.setOnClickListener(this);
        mProgressView = (RoundProgressBar) findViewById(R.id.progressbar_upgrade_activity);
        mBtnStart = (Button) findViewById(R.id.btn_start_upgrade_activity);
        mBtnStart.setOnClickListener(this);
        mTvLatestVersion = (TextView) findViewById(R.id.tv_latest_version_upgrade_activity);
        mTvCurrentVersion = (TextView) findViewById(R.id.tv_current_version_upgrade_activity);
        mIvPic = (ImageView) findViewById(R.id.iv_pic_upgrade_activity);
        // Created on the main thread with this activity as its callback, so handleMessage runs on
        // the UI thread.
        mHandler = new Handler(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_upgrade_activity:
                mIsRunning = true;
                new Thread(mRun).start();
                mProgressView.setVisibility(View.VISIBLE);
                mIvPic.setVisibility(View.INVISIBLE);
                // Disabling the button keeps a second counting thread from starting; it is
                // re-enabled only when the rename fails.
                mBtnStart.setClickable(false);
                mBtnStart.setBackgroundResource(R.drawable.shape_gray_button);
                break;
            case R.id.leftImage:
                finish();
                break;
            default:
                break;
        }
    }

    private Runnable mRun = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop stops at 98 and leaves the last steps to the rename result. Counting
                // from 0 takes 98 steps of 300 ms, about 29.4 s.
                while (mProgress != 98 && mIsRunning) {
                    Thread.sleep(300);
                    mProgress += 1;
                    mHandler.sendEmptyMessage(mProgress);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        if (!mIsRunning) return false;
        mProgressView.setProgress(msg.what);
        // Only the exact value 98 starts the rename. Values 95 to 97 update the ring only, so
        // polling stops just before the rename.
        if (msg.what == 98) {
            String name = getString(R.string.app_name);
            mService.updateName(name + "-V" + mVersion, new UpdateCallback() {
                @Override
                public void onResult(boolean success) {
                    // Set to 100 in both outcomes; on failure it is immediately set back to 0.
                    mProgressView.setProgress(100);
                    if (success) {
                        ToastUtil.showToast(mContext, getString(R.string.firmware_update_success));
                        PreferencesUtil.put(mContext,"is_upgrade",true);
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.firmware_update_fail));
                        mBtnStart.setClickable(true);
                        mBtnStart.setBackgroundResource(R.drawable.selector_btn_bg);
                        mProgressView.setProgress(0);
                        // Resetting the counter lets the next start tap count up from 1 again.
                        mProgress = 0;
                    }
                }
            });
        } else if (msg.what < 95) {
            getData();
        }
        return false;
    }

    private void getData() {
        // Skips this tick if the last job has not finished, so a slow job lowers the request rate
        // below one per 300 ms.
        if (mIsReading) return;
        mIsReading = true;
        mService.addJobToQueue(new ObdCommandJob(new DtcNumberObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand command) {
                mIsReading = false;
            }
        }));
    }
}
