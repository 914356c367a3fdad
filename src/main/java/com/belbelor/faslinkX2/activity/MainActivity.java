/*
 * Main screen of the app. It hosts three tab fragments, tracks the OBD link in mConnectStatus, and
 * reacts to BlueToothEvent and CommonEvent posts from EventBus on the main thread. When
 * onServiceConnect fires, checkBluetooth runs a BLE scan filtered by service UUIDs. A matching
 * device's address is saved and the service is started; once CommonEvent 2 reports a link,
 * selectProtocol tries protocol numbers one at a time until a 0100 query answers. readProtocol
 * then stores the protocol and VIN and sends lookups and reports over Retrofit, while numbered
 * actions arriving through onNewIntent open feature screens or toggle the flashlight.
 */
package com.belbelor.faslinkX2.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbelor.faslinkX2.Bean.BaseEntity;
import com.belbelor.faslinkX2.Bean.DeviceInfoBean;
import com.belbelor.faslinkX2.Bean.VinBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.Event.CommonEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.InfoObdCommand;
import com.belbelor.faslinkX2.command.common.MyCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.common.VinObdCommand;
import com.belbelor.faslinkX2.command.protocol.SelectProtocolObdCommand2;
import com.belbelor.faslinkX2.database.DeviceInfoBeanDao;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.dialog.TextLoadingDialog;
import com.belbelor.faslinkX2.fragment.LiveFragment;
import com.belbelor.faslinkX2.fragment.MoreFragment;
import com.belbelor.faslinkX2.fragment.ScanFragment;
import com.belbelor.faslinkX2.inter.IObdService;
import com.belbelor.faslinkX2.net.RetrofitManager;
import com.belbelor.faslinkX2.net.response.ModelResponse;
import com.belbelor.faslinkX2.net.response.UpgradeResponse;
import com.belbelor.faslinkX2.receiver.BlueToothReceiver;
import com.belbelor.faslinkX2.service.ObdCommandJob;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.Constants;
import com.belbelor.faslinkX2.utils.DES;
import com.belbelor.faslinkX2.utils.FileUtils;
import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.UpdateHelper;
import com.belbelor.faslinkX2.utils.Utils;
import com.belbelor.faslinkX2.view.GuideHelper;
import com.belbelor.faslinkX2.view.MeasureUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 主界面
 */

public class MainActivity extends BaseObdActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * After this many milliseconds a scan started by scanLeDevice(true) is stopped, and the
     * "device not found" dialog appears if no device matched.
     */
    private static final long SCAN_PERIOD = 10 * 1000; //搜索时间
    /**
     * Values held in mConnectStatus. In this class only NOT_CONNECT,
     * CONNECT_BUT_PROTOCOL_NOT_SELECT and CONNECT_AND_PROTOCOL_SELECT are assigned; CONNECTING is
     * only compared against.
     */
    public static final int CONNECT_AND_PROTOCOL_SELECT = 1;
    public static final int CONNECT_BUT_PROTOCOL_NOT_SELECT = 2;
    public static final int CONNECTING = 3;
    public static final int NOT_CONNECT = 4;

    /**
     * Tab buttons in the order scan, live, more. Indices line up with mFragments and
     * mTitleBarViews, which setIndicator and setWhichFragmentShow rely on.
     */
    private View[] mViews;
    private ConstraintLayout mScanTitleBar;
    private Button mTvConnect;
    private ImageView mIvFlashlight;
    private ConstraintLayout mLiveTitleBar;
    private TitleBar mMoreTitleBar;
    private View[] mTitleBarViews;

    private ImageView mIvLiveShared;
    private ImageView mIvLiveSetting;
    /**
     * Torch state for the CameraManager path only. It flips after each setTorchMode call that does
     * not throw, because that path never reads the torch state back.
     */
    private boolean mFlashLightOpen;

    private ScanFragment mScanFragment;
    private LiveFragment mLiveFragment;
    private MoreFragment mMoreFragment;

    /**
     * Fixed tags let initFragments find fragments the FragmentManager restored after recreation,
     * instead of adding second copies.
     */
    private static final String TAG_SCAN_FRAGMENT = "tag_scan_fragment";
    private static final String TAG_LIVE_FRAGMENT = "tag_live_fragment";
    private static final String TAG_MORE_FRAGMENT = "tag_more_fragment";

    private FragmentManager fragmentManager;

    private List<Fragment> mFragments = null;
    /**
     * Selection bar under the tabs: sized to a third of the screen width in initView and shifted
     * by setWhichFragmentShow.
     */
    private View mVSlider;
    /**
     * Holds the three sounds loaded in initView; playVoice refers to them by the literal IDs 1 to
     * 3.
     */
    private SoundPool mSoundPool;
    /**
     * Guards checkProtocol against starting a second protocol search. It is cleared by
     * connectFinish, by selectProtocol when it runs out of protocols, and by cancelling the
     * loading dialog.
     */
    private boolean mIsChecking;
    private Handler mHandler;
    private CommonDialog mBluetoothDialog;
    private BlueToothReceiver mReceiver;
    private Camera mCamera;
    /**
     * Index of the visible tab; starts at 0, matching the initial initFragments(0, ...) call and
     * the preselected scan tab.
     */
    private int mCurrentPage;
    private int mConnectStatus = NOT_CONNECT;
    private boolean mIsBluetoothEnable;
    private TextLoadingDialog mTextLoadingDialog;
    private CommonDialog mRetryDialog;
    /**
     * True only between onResume and onPause, so a Bluetooth-on event re-checks only while this
     * screen is in front.
     */
    private boolean isFront = false;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Setup order matters: views exist before fragments and dialogs use them, and the handler
     * exists before EventBus registration lets events post delayed work through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        initView();
        initReceiver();
        initPreference();
        initPermission();

        // Cached for BLE scanning. It can be null on hardware without Bluetooth, which
        // scanLeDevice checks before touching it.
        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();

        initFragments(0, savedInstanceState);
        getFirmwareVersion(); //获取固件版本信息
        mHandler = new Handler();
        EventBus.getDefault().register(this);
        LogUtil.i(TAG, "mTextLoadingDialog状态：" + mTextLoadingDialog);
    }

    /**
     * Registered for ACL disconnects and adapter on/off changes; onDestroy unregisters it.
     */
    private void initReceiver() {
        mReceiver = new BlueToothReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //蓝牙连接断开广播
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        //蓝牙状态改变广播
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, intentFilter);
    }

    private void initPermission() {
        // Request code 123 and the permission list go to getPermission from the base activity.
        getPermission(123, android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);

    }

    /**
     * 初始化偏好
     */
    private void initPreference() {
        PreferencesUtil.init(this);
    }

    /**
     * The field is cleared only when the dialog was showing. A dialog that exists but is hidden is
     * kept and reused by showTextLoadingDialog.
     */
    private void dismissTextLoadingDialog() {
        if (mTextLoadingDialog != null && mTextLoadingDialog.isShowing()) {
            mTextLoadingDialog.dismiss();
            mTextLoadingDialog = null;
        }
    }

    /**
     * Closes the retry and Bluetooth dialogs first so only the progress dialog is on screen. It
     * reuses or creates the loading dialog and replaces its text on each call.
     */
    private void showTextLoadingDialog(String s) {
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
        }

        if (mBluetoothDialog != null && mBluetoothDialog.isShowing()) {
            mBluetoothDialog.dismiss();
        }
        if (mTextLoadingDialog == null) {
            LogUtil.i(TAG, "重新创建TextLoadingDialog");
            mTextLoadingDialog = new TextLoadingDialog(this, "");
        }

        // The cancel listener is reattached each call. Cancelling stops the service and clears
        // mIsChecking so a later checkProtocol can start over, but only when a service is bound.
        mTextLoadingDialog.setOnCancelListener(() -> {
            if (mService != null) {
                mService.stopBTService();
                mIsChecking = false;
            }
        });
        mTextLoadingDialog.setText(s);
        // Avoids calling show on a dialog that is already visible when only the text changes, for
        // example moving from "scanning" to "checking protocol".
        if (!mTextLoadingDialog.isShowing()) mTextLoadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    public IObdService getService() {
        return mService;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        switch (event.getId()) {
            case 0: //正在连接
                showTextLoadingDialog(getString(R.string.starting_obd_connection));
                break;
            case 2: //连接失败
                mConnectStatus = NOT_CONNECT;
                dismissTextLoadingDialog();
                stopLiveData();
                // The retry dialog is built once and reused, so its confirm listener is attached
                // only the first time.
                if (mRetryDialog == null) {
                    mRetryDialog = new CommonDialog(mContext, getString(R.string.obd_connect_fail));
                    mRetryDialog.setClickListener(confirm -> {
                        if (confirm) {
                            startLiveData();
                        }
                    });
                    mRetryDialog.setText(getString(R.string.retry), true);
                }
                if (!mRetryDialog.isShowing()) mRetryDialog.show();
                break;
            case 3:
                FlApplication.sInstance.setSupportedPids(null);
                mService.stopBTService();
                break;
            case 4:
                // The sound plays and the PID list is cleared only when a full connection
                // (protocol chosen) is lost, not when a half-made link drops.
                if (mConnectStatus == CONNECT_AND_PROTOCOL_SELECT) {
                    playVoice(1);
                    FlApplication.sInstance.setSupportedPids(null);
                }
                mConnectStatus = NOT_CONNECT;
                dismissTextLoadingDialog();
                if (mService != null)
                    mService.stopBTService();
                setConnectBg(false);
                break;
            case 5://蓝牙开启
                // Skipped while in the background, so turning Bluetooth on elsewhere does not
                // start a scan or show dialogs here. The check runs 100 ms after the event.
                if (isFront) {
                    mHandler.postDelayed(() -> {
                                checkBluetooth();//重新检测蓝牙
                    }, 100);
                }
                break;
            case 6://蓝牙关闭
                dismissTextLoadingDialog();
                showOpenBlueToothDialog();
                setConnectBg(false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown in reverse of onCreate: dialogs closed, status reset, receiver and EventBus
        // unregistered, scan stopped, camera released, then the sound pool freed.
        mHandler.removeMessages(0);
        dismissDialog();
        dismissTextLoadingDialog();
        mConnectStatus = NOT_CONNECT;
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        EventBus.getDefault().unregister(this);
        scanLeDevice(false);
        closeLight();
        mSoundPool.release();
        super.onDestroy();
    }

    /**
     * Built once. Confirming enables the adapter only if it is still off; enable() returns before
     * the adapter has finished turning on.
     */
    private void showOpenBlueToothDialog() {
        if (mBluetoothDialog == null) {
            mBluetoothDialog = new CommonDialog(mContext, getString(R.string.whether_to_open_bluetooth));
            mBluetoothDialog.setClickListener(confirm -> {
                if (confirm) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (!adapter.isEnabled()) {
                        adapter.enable();
                    }
                }
            });
        }
        if (!mBluetoothDialog.isShowing())
            mBluetoothDialog.show();
    }

    /**
     * 检测蓝牙连接
     */
    public void checkBluetooth() {
        // The outcome depends on two things. With no adapter, a toast appears; with the adapter
        // off, the enable dialog appears. With the adapter on and a service bound, a BLE scan
        // starts; in every other case the connect button just shows "connect".
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            mIsBluetoothEnable = false;
            ToastUtil.showToast(this, getString(R.string.the_device_does_not_support_bluetooth));
        } else {
            mIsBluetoothEnable = true;
            if (!adapter.isEnabled()) {
                mIsBluetoothEnable = false;
                showOpenBlueToothDialog();
            }
        }


        if (mIsBluetoothEnable) {
            if (mService != null) {
                scanLeDevice(true);
            } else {
                setConnectBg(false);
            }
        } else {
            setConnectBg(false);
        }
    }

    /**
     * Only the button text changes to show the link state; the background is left alone.
     */
    public void setConnectBg(boolean isConnect) {
        if (isConnect) {
            mTvConnect.setText(R.string.already_connect);
        } else {
            mTvConnect.setText(R.string.connect);
        }
    }

    /**
     * True only when the adapter exists and is on, a service is bound, and the status is one of
     * the two connected states; CONNECTING and NOT_CONNECT give false. It also refreshes
     * mIsBluetoothEnable.
     */
    private boolean getBluetoothState() {
        boolean isConnected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            mIsBluetoothEnable = false;
        } else {
            mIsBluetoothEnable = true;
            if (!adapter.isEnabled()) {
                mIsBluetoothEnable = false;
            }
        }

        if (mIsBluetoothEnable && mService != null) {
            isConnected = (mConnectStatus == CONNECT_AND_PROTOCOL_SELECT || mConnectStatus == CONNECT_BUT_PROTOCOL_NOT_SELECT);
        }
        return isConnected;
    }

    private void startLiveData() {
        LogUtil.d("Starting live data..");
        if (mService != null)
            mService.startBTService();
    }

    private void stopLiveData() {
        LogUtil.d("Stopping live data..");
        if (mService != null)
            mService.stopBTService();
    }

    /**
     * Starts the launcher activity with CLEAR_TOP, then kills this process so the app comes back
     * up in a fresh process.
     */
    private void restartApplication() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent event) {
        switch (event.getId()) {
            case 1:
                restartApplication();
                break;
            case 2:
                mConnectStatus = CONNECT_BUT_PROTOCOL_NOT_SELECT;
                setConnectBg(true);
                checkProtocol();
                break;
            case 4: //重试搜索连接
                if (mConnectStatus != NOT_CONNECT) {
                    mConnectStatus = NOT_CONNECT;
                    mService.stopBTService();
                } else {
                    startLiveData();
                }
                break;
            case 5:
                playVoice(2);
                break;
            case 6:
                playVoice(3);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "status" extra gives 0, which no case in setVoiceResult handles, so nothing
        // happens. The action runs after 500 ms.
        int status = intent.getIntExtra("status", 0);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVoiceResult(status);
            }
        }, 500);
    }

    private void setVoiceResult(int status) {
        // Maps a numeric action code to a screen or command. Codes 2, 3, 7 and 13 to 16 need a
        // full OBD connection; codes 4, 5, 6, 10 and 25 first prepare a database through checkDb;
        // the rest open screens directly or, for 8, close this one.
        Intent intent = null;
        switch (status) {
            case 1:
                startActivity(new Intent(this, VehicleInfoActivity.class));
                break;
            case 2:
            case 3:
            case 13:
            case 14:
            case 15:
            case 16:
            case 7:
                // With no link the user only gets a toast. A link without a protocol starts the
                // protocol search and breaks out, so the requested screen does not open and the
                // action has to be repeated.
                if (mConnectStatus == NOT_CONNECT || mConnectStatus == CONNECTING) {
                    ToastUtil.showToast(this, R.string.obd_is_not_connect);
                    break;
                } else if (mConnectStatus == CONNECT_BUT_PROTOCOL_NOT_SELECT) {
                    checkProtocol();
                    break;
                }
                //蓄电池测试
                if (status == 3) intent = new Intent(this, BatteryActivity.class);
                //烟雾测试
                if (status == 2) intent = new Intent(this, SmogCheckActivity.class);
                //Freeze Frame
                if (status == 13) intent = new Intent(this, FreezeFrameActivity.class);
                //O2 Sensor
                if (status == 14) intent = new Intent(this, O2SensorActivity.class);
                //Mode6
                if (status == 15) intent = new Intent(this, Mode6Activity.class);
                //MIL Status
                if (status == 16) intent = new Intent(this, MilStatusActivity.class);
                //Read Codes
                if (status == 7) intent = new Intent(this, ReadCodesActivity.class);
                if (intent != null) startActivity(intent);
                break;
            case 4:
                checkDb(1);
                break;//light reset
            case 5:
                checkDb(2);
                break;//tpms reset
            case 6:
                checkDb(3);
                break;//oil reset
            case 8:
                finish();
                break;
            case 9:
                setFlashLight();
                break;//light
            case 10:
                checkDb(4);
                break;//brake
            case 11:
                startActivity(new Intent(this, MaintenanceActivity.class));
                break;//maintenance
            case 12:
                ConnectActivity.actStart(MainActivity.this, mConnectStatus);
                break;//blue tooth
            case 17:
                //DTC
                startActivity(new Intent(this, DtcLookupActivity.class));
                break;
            case 18:
                //saved reports
                startActivity(new Intent(this, SavedReportActivity.class));
                break;
            case 19:
                //Setting
                startActivity(new Intent(this, LiveSettingActivity.class));
                break;
            case 20:
                //manual
                WebViewActivity.actStart(this, "https://manual.example/rule/manual");

                break;
            case 21:
                //contact
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case 22:
                //rate this app
                startActivity(new Intent(this, RateActivity.class));
                break;
            case 23:
                //upgrade
                String deviceName = (String) PreferencesUtil.get(this, "device_name", "");
                String serviceVersion = (String) PreferencesUtil.get(this, "firmware_version", "0");
                // The firmware version comes from the stored device name with the app name and
                // "-V" removed. For example, if the name is the app name followed by "-V1.2", the
                // result is "1.2", which is compared against the server version fetched in
                // getFirmwareVersion.
                String currentVersion = deviceName.replace(getString(R.string.app_name), "").replace("-V", "");
                if (TextUtils.isEmpty(currentVersion))
                    currentVersion = "0";
                if (UpdateHelper.compareVersion(serviceVersion, currentVersion) > 0) {
                    UpGradeActivity.actStart(this, serviceVersion, currentVersion);
                } else {
                    ToastUtil.showToast(this, getString(R.string.is_latest_version));
                }
                break;
            case 24:
                //Setting
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case 25:
                //key
                checkDb(5);
                break;
        }
    }

    public boolean isFlashlightOn() {
        // When no camera is held, mCamera.getParameters throws a NullPointerException and the
        // catch reports the torch as off; any other failure is reported the same way.
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getFlashMode().equals(
                    Camera.Parameters.FLASH_MODE_TORCH)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // 打开闪光灯
    @SuppressWarnings("deprecation")
    public void openLight() {
        // If Camera.open throws, only a log line is written and mCamera stays as it was. The torch
        // is set only when a camera object is available.
        try {
            LogUtil.d("camera打开");
            mCamera = Camera.open();
        } catch (Exception e) {
            LogUtil.d("Camera打开有问题");
        }

        if (mCamera != null) {
            mCamera.startPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode("torch");
            mCamera.setParameters(parameters);
            LogUtil.d("闪光灯打开");
        }
    }

    /**
     * Releases the camera and clears the field, so isFlashlightOn reports off next time and
     * openLight opens a fresh camera.
     */
    public void closeLight() {
        if (this.mCamera != null) {
            LogUtil.d("closeCamera()");
            mCamera.getParameters().setFlashMode("off");
            mCamera.setParameters(mCamera.getParameters());
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    //check database
    private void checkDb(int position) {
        // Each position asks FileUtils.initDatabase for one named .bin file backed by a raw
        // resource. The result is moved onto the UI thread before a screen is started or a failure
        // toast shown.
        switch (position) {
            case 1:
            case 2: {
                FileUtils.initDatabase("tpmsreset.bin", R.raw.tpmsreset, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Positions 1 and 2 share the same TPMS database; position 1 opens
                                // the light reset screen and position 2 the TPMS reset screen.
                                if (success && position == 1) {
                                    LightResetActivity.actStart(MainActivity.this, 1L, getString(R.string.light_reset));
                                } else if (success) {
                                    TpmsResetActivity.actStart(MainActivity.this, 1L, getString(R.string.tpms_reset));
                                } else {
                                    ToastUtil.showToast(MainActivity.this, getString(R.string.db_load_fail));
                                }
                            }
                        });

                    }
                });
                break;
            }
            case 3: {
                FileUtils.initDatabase("oilreset.bin", R.raw.oilreset, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    OilResetActivity.actStart(MainActivity.this, "", "", 1);
                                } else {
                                    ToastUtil.showToast(MainActivity.this, getString(R.string.db_load_fail));
                                }
                            }
                        });

                    }
                });
                break;
            }
            case 4: {
                FileUtils.initDatabase("brake.bin", R.raw.brake, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    BrakeActivity.actStart(MainActivity.this, "", 1);
                                } else {
                                    ToastUtil.showToast(MainActivity.this, getString(R.string.db_load_fail));
                                }
                            }
                        });

                    }
                });
                break;
            }
            case 5: {
                FileUtils.initDatabase("key.bin", R.raw.key, new FileUtils.Callback() {
                    @Override
                    public void onResult(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    KeyActivity.actStart(MainActivity.this, "", "", 1);
                                } else {
                                    ToastUtil.showToast(MainActivity.this, getString(R.string.db_load_fail));
                                }
                            }
                        });
                    }
                });
                break;
            }

        }
    }


    /**
     * Clears a leftover retry dialog, then runs the Bluetooth check, which scans for the adapter
     * only if Bluetooth is on.
     */
    @Override
    protected void onServiceConnect() {
        if (mRetryDialog != null && mRetryDialog.isShowing()) {
            mRetryDialog.dismiss();
        }
        LogUtil.e("onServiceConnect");
        checkBluetooth();
    }


    @SuppressLint("NewApi")
    private void scanLeDevice(boolean enable) {
        if (mBluetoothAdapter != null) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (enable) {
                // Reset before the scan so the timeout below can tell whether scanCallback matched
                // a device during this scan.
                isScanDevice = false;
                // Stops scanning after a pre-defined scan period.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If a device matched, the timeout only stops the scan. Otherwise it drops
                        // the progress dialog and offers to open ConnectActivity with the current
                        // status.
                        if (!isScanDevice) {
                            dismissTextLoadingDialog();
                            CommonDialog dialog = new CommonDialog(MainActivity.this, getString(R.string.device_not_found));
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setClickListener(confirm -> {
                                if (confirm) {
                                    ConnectActivity.actStart(MainActivity.this, getConnectStatus());
                                }
                            });
                            dialog.show();
                        }
                        if (mBluetoothAdapter.isEnabled()) {
                            scanner.stopScan(scanCallback);
                        }
                    }
                }, SCAN_PERIOD);
                showTextLoadingDialog(getString(R.string.auto_scanning_and_connecting));
                List<ScanFilter> filters;
                ScanSettings settings;

                filters = new ArrayList<>();

                // One ScanFilter per service UUID; Android reports a device if any filter matches.
                // The alternate UUID list is used when Utils.isKoLanguage is true.
                UUID[] scan_uuids = Constants.SCAN_UUID_ARRAY;
                if(Utils.isKoLanguage(this)){
                    scan_uuids = Constants.SCAN_KO_UUID_ARRAY;
                }
                for (int i=0;i<scan_uuids.length;++i) {
                    ScanFilter.Builder builder = new ScanFilter.Builder();
                    builder.setServiceUuid(new ParcelUuid(scan_uuids[i]));
                    filters.add(builder.build());
                }

                ScanSettings.Builder builder = new ScanSettings.Builder();
                // Balanced mode trades scan latency against battery use.
                builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                settings = builder.build();

                scanner.startScan(filters, settings, scanCallback);
            } else {
                if (mBluetoothAdapter.isEnabled()) {
                    scanner.stopScan(scanCallback);
                }
            }
        }
    }

    /**
     * Set by scanCallback on a match and read by the scan timeout to decide whether to show
     * "device not found".
     */
    private boolean isScanDevice;
    /**
     * A single shared callback, so stopScan refers to the same registration startScan used. The
     * first accepted device has its address saved under "bluetooth_ble_preference", the scan is
     * stopped and the service is started; batch results and scan failures do nothing here.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (checkDevice(device)) {
                PreferencesUtil.put(MainActivity.this, "bluetooth_ble_preference", device.getAddress());
                scanLeDevice(false);
                startLiveData();
                isScanDevice = true;
            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private boolean checkDevice(BluetoothDevice device) {
        // A device with no name is always rejected. Outside the isKoLanguage case, any named
        // device that passed the UUID filter is accepted.
        if (!TextUtils.isEmpty(device.getName())) {
            if (Utils.isKoLanguage(this)) {
                // In the isKoLanguage case a device must meet two conditions. Its lower-cased name
                // must contain one of two fixed substrings, and its address must already have a
                // row in the DeviceInfoBean table; otherwise it is rejected.
                List<DeviceInfoBean> deviceInfoBeans = FlApplication.sInstance.getDaoSession().getDeviceInfoBeanDao()
                        .queryBuilder().where(DeviceInfoBeanDao.Properties.Address.eq(device.getAddress())).list();
                if ((device.getName().toLowerCase().contains("faslink") || device.getName().toLowerCase().contains("obdii"))
                        && deviceInfoBeans != null && deviceInfoBeans.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void playVoice(int voiceId) {
        // Left and right volume 1, priority 0, no loop, normal rate. voiceId is a SoundPool sound
        // ID, not a raw resource id.
        mSoundPool.play(voiceId, 1, 1, 0, 0, 1);
    }

    public void checkProtocol() {
        // Only one protocol search runs at a time; it always starts from protocol number 1.
        if (mIsChecking) return;
        mIsChecking = true;
        showTextLoadingDialog(getString(R.string.checking_protocol));
        selectProtocol(1);
    }

    private void selectProtocol(int index) {
        // Protocol numbers 1 to 12 are tried; reaching 13 (0x0D) means none answered. The search
        // then stops, shows a toast, clears mIsChecking and logs a failure event.
        if (index >= 0x0D) {
            dismissTextLoadingDialog();
            ToastUtil.showToast(MainActivity.this, getString(R.string.not_found_protocol));
            mIsChecking = false;
            CommUtils.logEvent("event_protocol_failed", null);
            return;
        }

        // The number is sent as a lowercase hex digit, for example 10 becomes "a" and 12 becomes
        // "c".
        String command = Integer.toHexString(index);
        mService.addJobToQueue(new ObdCommandJob(new SelectProtocolObdCommand2(command), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                // After each protocol select, a 500 ms pause comes before the 0100 query. Each
                // next try starts from a job callback, not by nesting on the stack, so the 12
                // tries do not build up stack depth.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mService.addJobToQueue(new ObdCommandJob(new MyCommand("0100"), new ObdCommandJob.OnFinishListener() {
                            @Override
                            public void onFinish(ObdCommand cmd) {
                                // A reply containing "4100" is taken as the vehicle answering on
                                // this protocol; anything else moves on to the next number.
                                if (cmd.getFormattedResult().contains("4100")) { //成功连接
                                    readProtocol();
                                } else {
                                    //尝试下一个协议
                                    selectProtocol(index + 1);
                                }
                            }
                        }));
                    }
                }, 500);
            }
        }));
    }

    private void readProtocol() {
        // Saves the protocol name. Type 2 is stored when the name contains "ISO15765" in any case,
        // type 1 otherwise. The model lookup then starts, the connection is marked finished, and
        // the VIN is saved and reported.
        mService.addJobToQueue(new ObdCommandJob(new InfoObdCommand(), cmd -> {
            InfoObdCommand infoObdCommand = (InfoObdCommand) cmd;
            String protocol = infoObdCommand.getProtocol();
            Log.i(TAG, "协议类型" + protocol);

            PreferencesUtil.put(this, "extra_protocol_name", protocol);

            if(protocol.toUpperCase().contains("ISO15765")) {
                PreferencesUtil.put(this, "extra_protocol_type", 2);
            } else{
                PreferencesUtil.put(this, "extra_protocol_type", 1);
            }

            String vin = infoObdCommand.getVin();

            getModelAndYear(vin);
            connectFinish();
            updateVin(vin);
        }));
    }

    private void getFirmwareVersion() {
        RetrofitManager.getAPIService().getFirmwareVersion()
                .enqueue(new retrofit2.Callback<UpgradeResponse>() {
                    @Override
                    public void onResponse(Call<UpgradeResponse> call, Response<UpgradeResponse> response) {
                        // An HTTP error status comes without a body.
                        if (response.body() != null && response.body().getCode() == 0) {
                            if (response.body().getData().size() > 0) {
                                PreferencesUtil.put(mContext, "firmware_version", response.body().getData().get(0).getVersion());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpgradeResponse> call, Throwable t) {
                        Log.i(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }


    private void getVin(int index) {
        // Another way to get the VIN through VinObdCommand, followed by the same three steps as
        // readProtocol.
        mService.addJobToQueue(new ObdCommandJob(new VinObdCommand(), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand cmd) {
                VinObdCommand vinObdCommand = (VinObdCommand) cmd;
                String vin = vinObdCommand.getFormattedResult();
                getModelAndYear(vin);
                connectFinish();
                updateVin(vin);
            }
        }));
    }

    private void updateVin(String vin) {
        // The anchored pattern means the whole VIN must be ASCII letters and digits and at least
        // one character long, so an empty string or "1HG-123" is rejected.
        if (!"NODATA".equals(vin) && Pattern.compile("^[A-Za-z0-9]+$").matcher(vin).find()) {
            // Placeholder model, make and year are the literal text "null". Both this setVin and
            // the one in getModelAndYear replace the global VIN, and whichever runs last stays.
            VinBean vinBean = new VinBean(vin, "null", "null", "null");
            FlApplication.sInstance.setVin(vinBean);
            PreferencesUtil.put(this, "vin", vin);
            Map<String, String> params = new HashMap<>();
            // The report is one DES-encrypted string of IP, VIN and app version joined by "#", for
            // example "ip#ABC123#version".
            params.put("setstr", DES.encryptString(CommUtils.getIPAddress(mContext) + "#" + vin + "#" + UpdateHelper.getVersionName()));
            RetrofitManager.getAPIService().updateInfo(params).enqueue(new retrofit2.Callback<BaseEntity>() {
                @Override
                public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                    if (response.isSuccessful()) {
                        int code = response.body().getCode();

                    }
                }

                @Override
                public void onFailure(Call<BaseEntity> call, Throwable t) {

                }
            });
        }
    }

    private void getModelAndYear(String vin) {
        // Skips the lookup for an empty VIN or "NODATA". Only an HTTP 200 response replaces the
        // global VinBean with the server's model, make and year.
        if (!TextUtils.isEmpty(vin) && !"NODATA".equals(vin)) {
            Map<String, String> params = new HashMap<>();
            params.put("vin", vin);
            Bundle bundle = new Bundle();
            RetrofitManager.getAPIService().getModelAndYear(params).enqueue(new retrofit2.Callback<ModelResponse>() {
                @Override
                public void onResponse(Call<ModelResponse> call, Response<ModelResponse> response) {
                    if (response.code() == 200) {
                        String model = response.body().getModel();
                        String make = response.body().getMake();
                        String year = response.body().getYear();
                        VinBean vinBean = new VinBean(vin, model, make, year);
                        FlApplication.sInstance.setVin(vinBean);
                    }

                }

                @Override
                public void onFailure(Call<ModelResponse> call, Throwable t) {

                }
            });
        }
    }

    private void connectFinish() {
        // Ends the protocol search: unlocks checkProtocol, marks the link fully connected, closes
        // the progress dialog, updates the button and logs a success event.
        mIsChecking = false;
        ToastUtil.showToast(mContext, getString(R.string.choose_protocol_success));
        mConnectStatus = CONNECT_AND_PROTOCOL_SELECT;
        dismissTextLoadingDialog();
        setConnectBg(true);

        String deviceName = FlApplication.sInstance.getConnectedDeviceName();
        if (deviceName != null) {
            Bundle bundle = new Bundle();
            bundle.putString("", deviceName);
        }

        CommUtils.logEvent("event_protocol_success", null);
    }


    private void initView() {
        // Tab order 0 scan, 1 live, 2 more; the same order is used for mFragments and
        // mTitleBarViews.
        mViews = new View[3];
        mViews[0] = findViewById(R.id.fl_scan_main_activity);
        mViews[1] = findViewById(R.id.fl_live_main_activity);
        mViews[2] = findViewById(R.id.fl_more_main_activity);
        mViews[0].setSelected(true);
        mViews[0].setOnClickListener(this);
        mViews[1].setOnClickListener(this);
        mViews[2].setOnClickListener(this);
        // Up to three sounds at once on the system stream. The pool gets IDs from the three load
        // calls in this order, and playVoice plays them by number.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
        mSoundPool.load(this, R.raw.music, 1);
        mSoundPool.load(this, R.raw.bdspeech_recognition_start, 1);
        mSoundPool.load(this, R.raw.bdspeech_speech_end, 1);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.i(TAG, "width-display :" + dm.widthPixels);
        Log.i(TAG, "height-display :" + dm.heightPixels);
        //Slider's width
        mVSlider = findViewById(R.id.v_slider);
        ViewGroup.LayoutParams layoutParams = mVSlider.getLayoutParams();
        // One third of the screen width, for example 1080 px wide gives a 360 px slider, so it
        // covers one tab.
        layoutParams.width = dm.widthPixels / 3;
        mVSlider.setLayoutParams(layoutParams);


        mScanTitleBar = (ConstraintLayout) findViewById(R.id.cl_title_bar);
        mTvConnect = (Button) findViewById(R.id.btn_connect);
        mTvConnect.setOnClickListener(this);
        mIvFlashlight = (ImageView) findViewById(R.id.btn_flashlight);
        mIvFlashlight.setOnClickListener(this);

        mLiveTitleBar = (ConstraintLayout) findViewById(R.id.title_live_fragment);
        mIvLiveSetting = (ImageView) findViewById(R.id.btn_settings);
        mIvLiveShared = (ImageView) findViewById(R.id.btn_shared);
        mIvLiveShared.setOnClickListener(this);
        mIvLiveSetting.setOnClickListener(this);

        mMoreTitleBar = (TitleBar) findViewById(R.id.title_more_fragment);

        mTitleBarViews = new View[]{mScanTitleBar, mLiveTitleBar, mMoreTitleBar};

    }

    /**
     * 使控件做平移动画
     *
     * @param view       执行动画的view
     * @param startX     开始的x坐标值
     * @param toX        结束时的x坐标值
     * @param startY     平移的开始位置的Y坐标值
     * @param toY        平移的结束位置的Y坐标值
     * @param duration   平移动画所用的时间
     * @param startDelay 开始动画的延时
     * @param isBacl     是否要view布局返回原点
     */
    public static void moveViewWithAnimation(final View view, float startX, float toX, float startY, float toY,
                                             int duration, int startDelay, final boolean isBacl) {
        // Copied into finals so the animation listener below can read the start and end points.
        final float xFrom = startX;
        final float xTo = toX;
        final float yFrom = startY;
        final float yTo = toY;
        //开启动画
        Animation anim = view.getAnimation();//获取View对象在执行对象动画
        Log.i(TAG, "动画:" + anim);
        // A view that still has an animation attached is left alone, so repeated calls do not
        // stack translations.
        if (anim != null) {//如果当前控件正在执行动画
            return;
        }
        //动画开始前,必须告诉控件，要进行动画操作
        TranslateAnimation animation = new TranslateAnimation(startX, toX, startY, toY);
        // The overshoot interpolator makes the view pass its target slightly and then settle back.
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(duration);
        animation.setStartOffset(startDelay);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //布局位置改变,再次绘制时才有意义
                int distanceX = (int) (xTo - xFrom);
                int distanceY = (int) (yTo - yFrom);
                int left = view.getLeft();
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                //动画结束时,将原对象清除
                view.clearAnimation();//清除动画操作
                //在控件结束动画执行在新的位置后,重新布局
                //此处是平移到最终的位置
                if (!isBacl) {
                    // The translation is made permanent by moving the layout. For example, left
                    // 100 with startX 0 and toX 50 ends at left 150, and right is that plus the
                    // width.
                    int finalLeft = left + distanceX;
                    int finalTop = top + distanceY;
                    int finalRight = finalLeft + width;
                    int finalBottom = finalTop + height;
                    view.layout(finalLeft, finalTop, finalRight, finalBottom);
                } else {
                    //在参考位置进行重新布局
                    view.layout(left, top, width + left, height + top);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //开启动画
        view.startAnimation(animation);//让执行动画
    }


    /**
     * After recreation, fragments restored by tag are reused and only missing ones are added, so
     * no tab gets a duplicate.
     */
    private void initFragments(int which, Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();

        if (savedInstanceState != null) {
            mScanFragment = (ScanFragment) fragmentManager.findFragmentByTag(TAG_SCAN_FRAGMENT);
            mLiveFragment = (LiveFragment) fragmentManager.findFragmentByTag(TAG_LIVE_FRAGMENT);
            mMoreFragment = (MoreFragment) fragmentManager.findFragmentByTag(TAG_MORE_FRAGMENT);
        }

        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        mFragments = new ArrayList<>();
        if (mScanFragment == null) {
            mScanFragment = new ScanFragment();
            mFragmentTransaction.add(R.id.fl_main_activity, mScanFragment, TAG_SCAN_FRAGMENT);
        }

        mFragments.add(mScanFragment);

        if (mLiveFragment == null) {
            mLiveFragment = new LiveFragment();
            mFragmentTransaction.add(R.id.fl_main_activity, mLiveFragment, TAG_LIVE_FRAGMENT);
        }

        mFragments.add(mLiveFragment);

        if (mMoreFragment == null) {
            mMoreFragment = new MoreFragment();
            mFragmentTransaction.add(R.id.fl_main_activity, mMoreFragment, TAG_MORE_FRAGMENT);
        }

        mFragments.add(mMoreFragment);
        // The fragment at index `which` is shown and the others hidden in the same transaction.
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == which)
                mFragmentTransaction.show(mFragments.get(i));
            else
                mFragmentTransaction.hide(mFragments.get(i));
        }
        // commitAllowingStateLoss lets this commit go through even if the state has already been
        // saved.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * @param which 哪个指示器高亮
     */
    public void setIndicator(int which) {
        // The new tab is selected before the old one is cleared. The order would deselect the tab
        // if which equalled mCurrentPage, a case setWhichFragmentShow returns early on.
        mViews[which].setSelected(true);
        mViews[mCurrentPage].setSelected(false);
        mTitleBarViews[mCurrentPage].setVisibility(View.GONE);
        mTitleBarViews[which].setVisibility(View.VISIBLE);
        mCurrentPage = which;
    }


    /**
     * 设置当前显示的fragment
     */
    public void setWhichFragmentShow(int which) {
        if (which == mCurrentPage) return;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The slider moves by whole thirds of the width, using integer division. For example,
        // width 1080 and which 2 gives 2 * 360 = 720 px.
        float dx = which * (dm.widthPixels / 3);
        mVSlider.setTranslationX(dx);

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }

        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
        setIndicator(which);

        // Only fragments already added are touched, and show or hide is queued only when it would
        // change visibility.
        for (int i = 0; i < mFragments.size(); i++) {
            //选中的就显示
            if (which == i) {
                Fragment mFragment = mFragments.get(i);
                //判断是否添加
                if (mFragment.isAdded()) {
                    //显示选中的Fragment
                    if (mFragment.isHidden()) {
                        mFragmentTransaction.show(mFragment);
                    }
                }
            } else {
                Fragment mFragment = mFragments.get(i);
                //判断是否添加
                if (mFragment.isAdded()) {
                    //隐藏当前的Fragment
                    if (!mFragment.isHidden()) {
                        mFragmentTransaction.hide(mFragment);
                    }
                }
            }
        }
        mFragmentTransaction.commit();

    }

    public int getConnectStatus() {
        return mConnectStatus;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_scan_main_activity:
                setWhichFragmentShow(0);
                break;
            case R.id.fl_live_main_activity:
                setWhichFragmentShow(1);
                break;
            case R.id.fl_more_main_activity:
                setWhichFragmentShow(2);
                break;
            case R.id.btn_connect:
                ConnectActivity.actStart(this, getConnectStatus());
                break;
            case R.id.btn_flashlight:
                setFlashLight();
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, LiveSettingActivity.class));
                break;
            case R.id.btn_shared:
                // Sharing is handed to the live fragment, which the share button's title bar
                // belongs to.
                mLiveFragment.share();
                break;
        }
    }

    private CameraManager manager;

    /**
     * Below Android M the legacy Camera API is used, toggled from its current flash mode. From M
     * on, CameraManager switches the torch on camera id "0" and mFlashLightOpen tracks the state.
     */
    private void setFlashLight() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isFlashlightOn()) {
                closeLight();
                mCamera = null;
            } else {
                openLight();
            }
        } else {
            manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If setTorchMode throws, the next line is skipped, so the flag keeps matching
                    // the last state that was set.
                    manager.setTorchMode("0", !mFlashLightOpen);
                    mFlashLightOpen = !mFlashLightOpen;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private GuideHelper mGuideHelper;

    public void showScanGuide() {
        // Three guide pages, pointing at the connect button, the live tab and the more tab in
        // turn.
        mGuideHelper = new GuideHelper(this);

        GuideHelper.TipData data1 = new GuideHelper.TipData(R.mipmap.scan_guide_1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new View[]{mTvConnect});
        data1.setLocation(MeasureUtil.dipToPix(this, 0), MeasureUtil.dipToPix(this, -10));
        mGuideHelper.addPage(new GuideHelper.TipData[]{data1});

        GuideHelper.TipData data2 = new GuideHelper.TipData(R.mipmap.scan_guide_2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new View[]{mViews[1]});
        mGuideHelper.addPage(new GuideHelper.TipData[]{data2});

        GuideHelper.TipData data3 = new GuideHelper.TipData(R.mipmap.scan_guide_3, Gravity.BOTTOM | Gravity.LEFT, new View[]{mViews[2]});
        // The third tip is shifted right by a sixth of the screen width (a third, halved), for
        // example 180 px on a 1080 px screen.
        data3.setLocation(Utils.getScreenWidth(this) / 3 / 2, 0);
        mGuideHelper.addPage(new GuideHelper.TipData[]{data3});

        mGuideHelper.show(false);
    }

    public void showLiveGuide() {
        // Two guide pages for the live tab, pointing at its settings button and then its share
        // button.
        mGuideHelper = new GuideHelper(this);

        GuideHelper.TipData data1 = new GuideHelper.TipData(R.mipmap.live_guide1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new View[]{mIvLiveSetting});
        data1.setLocation(MeasureUtil.dipToPix(this, -10), 0);
        mGuideHelper.addPage(new GuideHelper.TipData[]{data1});

        GuideHelper.TipData data2 = new GuideHelper.TipData(R.mipmap.live_guide2, Gravity.BOTTOM | Gravity.LEFT, new View[]{mIvLiveShared});
        data2.setLocation(MeasureUtil.dipToPix(this, 10), 0);
        mGuideHelper.addPage(new GuideHelper.TipData[]{data2});

        mGuideHelper.show(false);
    }
}
