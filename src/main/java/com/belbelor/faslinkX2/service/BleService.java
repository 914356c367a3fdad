/*
 * Android bound service that connects to a BLE adapter whose address is stored in preferences and
 * runs OBD command jobs over it one at a time. Connecting runs connect, then an MTU request,
 * service discovery and the choice of notify and write characteristics, after which a reset job
 * and a protocol-select job are queued. Each command is written with a trailing "\r". Notification
 * chunks collect in parseData until a '>' arrives or READ_TIMEOUT fires, and the job is finished
 * before the next one is taken. GATT callbacks and worker threads share mJob, mResult, mResultList
 * and mIsCancel, and hand control back through mHandler.
 */
package com.belbelor.faslinkX2.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.Event.CommonEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.protocol.ObdResetCommand;
import com.belbelor.faslinkX2.command.protocol.SelectProtocolObdCommand;
import com.belbelor.faslinkX2.command.utils.ObdProtocols;
import com.belbelor.faslinkX2.inter.IObdService;
import com.belbelor.faslinkX2.inter.ObdBinder;
import com.belbelor.faslinkX2.inter.UpdateCallback;
import com.belbelor.faslinkX2.utils.CommUtils;
import com.belbelor.faslinkX2.utils.Constants;
import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class BleService extends Service implements IObdService, Handler.Callback {

    private final static String TAG = "BleService";
    /**
     * Id source for jobs added through queueJob. startJobPrepare resets it to 0 after queuing its
     * two jobs, so the next queueJob call hands out id 1 again. addJobToQueue neither reads nor
     * changes it.
     */
    private Long mQueueCounter = 0L;

    /**
     * Delay for READ_TIMEOUT. It is re-armed on every write and on every received chunk, so it
     * measures silence since the last traffic, not the total time of a reply.
     */
    public final static int TIMEOUT_MILLIS = 10000;

    /**
     * Message codes switched on in handleMessage, so each value must stay distinct. The first
     * three are also forwarded to listeners inside a BlueToothEvent.
     */
    public static final int SOCKET_CONNECTING = 0;
    public static final int SOCKET_CONNECT_SUCCESSFUL = 1;
    public static final int SOCKET_CONNECT_FAIL = 2;
    public static final int READ_DATA_FINISH = 3;
    public static final int EXECUTE_QUEUE = 4;
    public static final int EXECUTE_MULT_JOB = 5;
    public static final int READ_TIMEOUT = 8;
    public static final int UPDATE_NAME_SUCCESS = 6;
    public static final int UPDATE_NAME_FAIL = 7;
    /**
     * isConnected becomes true only after discovery finds both characteristics. On a disconnect it
     * separates a dropped working link (event code 4) from a failed attempt (SOCKET_CONNECT_FAIL).
     * isConnecting makes startBTService return early while an attempt is in progress.
     */
    private boolean isConnected;
    private boolean isConnecting;


    /**
     * Pending jobs. LinkedBlockingQueue is unbounded here, so put and add never wait for space.
     * cancelTask empties it.
     */
    private BlockingQueue<ObdCommandJob> mQueue = new LinkedBlockingQueue<>();
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private UpdateCallback mUpdateCallback;
    /**
     * Job whose reply is awaited. Null means idle: addJobToQueue starts execution only then, and
     * READ_DATA_FINISH sets it back to null after finishing the job.
     */
    private ObdCommandJob mJob = null;
    /**
     * Created in onCreate with this service as its callback, so handleMessage runs on the thread
     * that called onCreate. GATT callbacks and worker threads post to it instead of touching
     * listeners directly.
     */
    private Handler mHandler;

    /**
     * 单条指令的接收缓冲，多条指令的结果存入 mResultList
     */
    private StringBuffer mResult = new StringBuffer();
    /**
     * Replies of a multi-command job, in order. Its size is also the index of the next command
     * that sendMultCmd sends.
     */
    private List<String> mResultList = new ArrayList<>();
    public static final UUID BT_SERVICE_01 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACT = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACT = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID BG_SERVICE_SEND = BT_SERVICE_01;
    /**
     * Filled in onServicesDiscovered and possibly the same characteristic. sendMessage writes only
     * while mWriteCharacter is set, and onCharacteristicChanged sends data to parseData by
     * comparing against mNotifyCharacter's UUID.
     */
    private BluetoothGattCharacteristic mNotifyCharacter;
    private BluetoothGattCharacteristic mWriteCharacter;
    private BluetoothGattService mConnectedService;
    /**
     * Descriptor that receives ENABLE_NOTIFICATION_VALUE in setCharacteristicNotification and
     * setUpgradeNotify.
     */
    public static final UUID DESCRIPTOR_NOTIFY_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * 更改广播名称的服务和特征值UUID;
     */
    public static final UUID UPDATE_NAME_UUID = UUID.fromString("0000ffab-0000-1000-8000-00805F9B34FB");
    public static final UUID UPDATE_NAME_SERVICE = UUID.fromString("0000ffaa-0000-1000-8000-00805F9B34FB");
    /**
     * Set by cancelTask and cleared by addJobToQueue and startJobPrepare. While it is set,
     * _executeQueue and sendMultCmd return without sending, including on worker threads started
     * before the cancel.
     */
    private boolean mIsCancel;

    /**
     * Lowercase hex with two digits per byte and no separators, e.g. {0x0A, (byte) 0xFF} gives
     * "0aff". Masking with 0xFF turns byte -1 into 255, so toHexString yields "ff" rather than
     * "ffffffff". Single digits get a leading '0'.
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Handles each chunk notified on the notify characteristic. Re-arming the timeout first makes
     * it count from the last chunk. The first branch serves a job with a single command string.
     * The second serves a job whose getCommand is empty and whose getCmds list is sent one entry
     * per reply. A chunk that arrives while mJob is null also takes the second branch.
     */
    private void parseData(byte[] value) {
        mHandler.removeMessages(READ_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(READ_TIMEOUT, TIMEOUT_MILLIS);
        if (mJob != null && !TextUtils.isEmpty(mJob.getCommand().getCommand())) {
            // Decoded with the platform default charset, then every space is removed, so a reply
            // like "41 0C" is stored as "410C".
            String data = new String(value).replaceAll(" ", "");
            // A '>' ends one reply. Every "\r>" is removed from the whole buffer, e.g.
            // "410C1AF8\r>" becomes "410C1AF8". A '>' without a preceding "\r" stays in the data.
            if (data.contains(">")) {
                // 判断是否包含结束符, 结束符表示指令发送完成, 就可以解析数据了
                mResult.append(data);
                String finalData = mResult.toString().replace("\r>", "");
                if (mJob != null) {
                    LogUtil.d("Job is finished.");
                    mJob.setState(ObdCommandJob.ObdCommandJobState.FINISHED);
                    /**
                     * 设置数据
                     */
                    mJob.getCommand().setRawData(finalData);
                    // Both messages go to the same handler in this order. READ_DATA_FINISH
                    // therefore finishes the job and clears mJob before EXECUTE_QUEUE starts the
                    // thread that takes the next job.
                    mHandler.sendEmptyMessage(READ_DATA_FINISH);
                    // Spaces have already been removed, so a "NO DATA" reply matches "NODATA". The
                    // event pairs it with the last command text that onCharacteristicWrite saw
                    // succeed.
                    if (finalData.contains("NODATA") && !TextUtils.isEmpty(lastSendCmd)) {
                        Map<String, String> data1 = new HashMap<>();
                        data1.put("send：", lastSendCmd);
                        data1.put("receive：", finalData);
                        CommUtils.logEvent("event_cmd_error", data1);
                    }
                }
                mHandler.sendEmptyMessage(EXECUTE_QUEUE);
                // Emptied so that the next command's reply does not start with this one's text.
                mResult.delete(0, mResult.length());
            } else {
                mResult.append(data);
            }
        } else {
            String data = new String(value).replaceAll(" ", "");
            if (data.contains(">")) {
                // 判断是否包含结束符, 结束符表示指令发送完成, 就可以解析数据了
                mResult.append(data);
                String finalData = mResult.toString().replace("\r>", "");
                // Each terminated reply adds one entry. For a three-command job, the first two
                // terminators post EXECUTE_MULT_JOB, which sends cmds[1] and then cmds[2]. The
                // third terminator makes the sizes equal and finishes the job.
                mResultList.add(finalData);
                if (mJob != null && mJob.getCommand().getCmds().size() == mResultList.size()) {
                    LogUtil.d("Job is finished.");
                    mJob.setState(ObdCommandJob.ObdCommandJobState.FINISHED);
                    /**
                     * 设置数据
                     */
                    mJob.getCommand().setResultList(mResultList);
                    mHandler.sendEmptyMessage(READ_DATA_FINISH);
                    mResultList.clear();
                    mHandler.sendEmptyMessage(EXECUTE_QUEUE);
                } else {
                    mHandler.sendEmptyMessage(EXECUTE_MULT_JOB);
                }
                mResult.delete(0, mResult.length());
            } else {
                mResult.append(data);
            }
        }
    }


    /**
     * Text of the last characteristic write reported as successful. It is set in
     * onCharacteristicWrite and read only for the NODATA event.
     */
    private String lastSendCmd;

    /**
     * Each command ends with "\r". It is written without response and the read timeout is armed
     * afresh, so the previous command's timeout cannot fire for this one. If no write
     * characteristic exists, nothing is sent and no timeout is armed.
     */
    public void sendMessage(String message) {
        message = message + "\r";
        // getBytes uses the platform default charset. "ATZ" plus "\r" becomes four bytes.
        byte[] value = message.getBytes();
        Log.i(TAG, "发送指令" + message);
        if (mWriteCharacter != null) {
            mWriteCharacter.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            mWriteCharacter.setValue(value);
            mBluetoothGatt.writeCharacteristic(mWriteCharacter);
            mHandler.removeMessages(READ_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(READ_TIMEOUT, TIMEOUT_MILLIS);
        }
    }

    /**
     * Drops the first two characters (the callers pass a "0x" prefix), filters the rest through
     * the regex class, then decodes two characters per byte. For example, "0x4142" gives {0x41,
     * 0x42}. byteValue truncates, so "ff" becomes -1, and an odd trailing character is ignored by
     * the division by two.
     */
    public byte[] parseHexStringToBytes(String hex) {
        String tmp = hex.substring(2).replaceAll("[^[0-9][a-f]]", "");
        byte[] bytes = new byte[tmp.length() / 2]; // 每两个字符描述一个字节
        for (int i = 0; i < bytes.length; i++) {
            String subStr = tmp.substring(2 * i, 2 * i + 2);
            bytes[i] = Long.decode("0x" + subStr).byteValue();
        }
        return bytes;
    }


    /**
     * 更改系统蓝牙设备名字的回掉
     */
    private void setUpgradeNotify() {
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UPDATE_NAME_SERVICE);
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UPDATE_NAME_UUID);
            if (characteristic != null) {
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_NOTIFY_UUID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }
                mBluetoothGatt.readCharacteristic(characteristic);
            }
        }
    }

    @Override
    public void updateName(String name, UpdateCallback callback) {
        mUpdateCallback = callback;
        String data = "AT+NAME=" + name;
        data = "0x" + CommUtils.toHexString(data);
        data = data + "0d0a";
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UPDATE_NAME_SERVICE);
        byte[] values = parseHexStringToBytes(data.toLowerCase(Locale.getDefault()));
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UPDATE_NAME_UUID);
            characteristic.setValue(values);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * 断开连接,并关闭连接
     */
    @Override
    public void stopBTService() {
        /*停止任务*/
        cancelTask();
        isConnecting = false;
        disconnect();
        close();
    }

    /**
     * 开始连接蓝牙设备
     */
    @Override
    public void startBTService() {
        if (isConnecting) {
            return;
        }

        // When the "is_upgrade" preference is true, a one-second scan runs before connecting.
        // onServicesDiscovered clears the flag after a successful connection.
        boolean isUpgrade = (boolean) PreferencesUtil.get(this, "is_upgrade", false);
        if (isUpgrade) {// 升级后先扫描再连接
            scanLeDevice();
        } else {
            doConnect();
        }
    }

    /**
     * 扫描蓝牙设备
     */
    private void scanLeDevice() {
        // The delayed task stops the scan and connects 1000 ms after the scan starts. The scan
        // callback ignores its results, so the scan only fills that interval before doConnect runs
        // on the handler thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                doConnect();
            }
        }, 1000);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /*开始连接*/
    private void doConnect() {
        // Missing LE support only shows a toast; the connection attempt still goes on.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToast(this, R.string.ble_not_supported);
        }

        // The target address comes from the "bluetooth_ble_preference" preference. When it is
        // empty, the service cancels and closes everything and posts no fail event.
        final String address = (String) PreferencesUtil.get(BleService.this, "bluetooth_ble_preference", "");
        if (TextUtils.isEmpty(address)) {
            LogUtil.e("未找到蓝牙设备");
            stopBTService();
            return;
        }
        // connect runs off the calling thread. SOCKET_CONNECTING is posted first. A true result
        // only means an attempt started, and success is reported later from onServicesDiscovered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isConnecting = true;
                mHandler.sendEmptyMessage(SOCKET_CONNECTING);
                if (!connect(address)) {
                    isConnecting = false;
                    mHandler.sendEmptyMessage(SOCKET_CONNECT_FAIL);
                }
            }
        }).start();
    }

    /**
     * Empty callback. It is still needed as the key that startLeScan and stopLeScan share.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                }
            };

    /**
     * Gives the job the incremented counter as its id and returns it, e.g. 1 for the first call
     * after a reset. put cannot wait on the unbounded queue. An interrupt marks the job
     * QUEUE_ERROR. Queuing does not start execution; the caller posts EXECUTE_QUEUE.
     */
    private Long queueJob(final ObdCommandJob job) {
        mQueueCounter++;
        LogUtil.d("Adding job[" + mQueueCounter + "] to queue..");
        job.setId(mQueueCounter);
        try {
            mQueue.put(job);
        } catch (InterruptedException e) {
            job.setState(ObdCommandJob.ObdCommandJobState.QUEUE_ERROR);
            LogUtil.e("Failed to queue job.");
        }
        LogUtil.d("Job queued successfully.");
        return mQueueCounter;
    }

    /**
     * Sends the command at index mResultList.size(), so after one stored reply it sends
     * cmds.get(1). It runs on a worker thread started by EXECUTE_MULT_JOB, and any exception is
     * caught and printed.
     */
    private void sendMultCmd() {
        if (mIsCancel) {
            return;
        }
        try {
            String cmd = mJob.getCommand().getCmds().get(mResultList.size());
            sendMessage(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行队列
     */
    private void _executeQueue() {
        if (mIsCancel) {
            return;
        }
        LogUtil.d("执行队列..");
        if (!mQueue.isEmpty()) {
            try {
                mJob = mQueue.take();
                LogUtil.d("Taking job[" + mJob.getId() + "] from queue..");
                if (mJob.getState().equals(ObdCommandJob.ObdCommandJobState.NEW)) {
                    LogUtil.d("Job state is NEW. Run it..");
                    mJob.setState(ObdCommandJob.ObdCommandJobState.RUNNING);
                    if (TextUtils.isEmpty(mJob.getCommand().getCommand())) {
                        mResultList.clear();
                        sendMessage(mJob.getCommand().getCmds().get(0));
                    } else {
                        sendMessage(mJob.getCommand().getCommand());
                    }
                } else
                    LogUtil.e("Job state was not new, so it shouldn't be in queue. BUG ALERT!");
            } catch (Exception e) {
                LogUtil.e("Failed to run command. -> " + e.getMessage());
            }
        }
    }


    /**
     * 添加一个任务
     *
     * @param job 要执行的任务
     */
    @Override
    public void addJobToQueue(ObdCommandJob job) {
        LogUtil.d("Adding job [" + job.getCommand().getName() + "] to queue.");
        mIsCancel = false;
        if (mJob == null && mQueue.size() == 0) {
            mQueue.add(job);
            mHandler.sendEmptyMessage(EXECUTE_QUEUE);
        } else {
            mQueue.add(job);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, but getService always returns this one instance, so
        // clients call the service methods directly in-process.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class LocalBinder extends ObdBinder {
        @Override
        public BleService getService() {
            return BleService.this;
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("onCreate");

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        mHandler = new Handler(this);
    }

    @Override
    public void onDestroy() {
        /*断开并关闭连接，清空消息队列*/
        stopBTService();
        close();
        LogUtil.e("BleService destroy");
        super.onDestroy();
    }

    /*清空队列*/
    @Override
    public void cancelTask() {
        mIsCancel = true;
        mQueue.clear();
        mResult.delete(0, mResult.length());
        mResultList.clear();
        mJob = null;
    }

    /**
     * Returns whether an attempt started, not whether the link is up. The same address with a live
     * client reuses it through connect(). Any other case closes the old client and calls
     * connectGatt with autoConnect false, forcing LE transport on API 23 and later. The device
     * name is stored in FlApplication before the checks.
     */
    public boolean connect(final String address) {
        BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        FlApplication.sInstance.setConnectedDeviceName(mBluetoothDevice.getName());
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device.  Try to reconnect.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            // Not closed here: a closed client can neither connect nor hear its callbacks.
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        if (mBluetoothDevice == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mBluetoothGatt = mBluetoothDevice.connectGatt(getApplicationContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = mBluetoothDevice.connectGatt(getApplicationContext(), false, mGattCallback);
        }
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        return true;
    }


    /**
     * Asynchronous: the result arrives as STATE_DISCONNECTED in onConnectionStateChange.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Nulling the field makes the next connect create a fresh client rather than reuse a closed
     * one.
     */
    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * 初始化
     */
    private void startJobPrepare() {
        queueJob(new ObdCommandJob(new ObdResetCommand()));
        final ObdCommandJob newJob = new ObdCommandJob(
                new SelectProtocolObdCommand(ObdProtocols.AUTO), new ObdCommandJob.OnFinishListener() {
            @Override
            public void onFinish(ObdCommand command) {
                CommonEvent e = new CommonEvent(2);
                e.setMsg("");
                LogUtil.e("BleService初始化成功");
                EventBus.getDefault().post(e);
            }
        });
        queueJob(newJob);
        mQueueCounter = 0L;
        mIsCancel = false;
        mHandler.sendEmptyMessage(EXECUTE_QUEUE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Always returns false after handling.
        switch (msg.what) {
            case SOCKET_CONNECTING://准备连接
                EventBus.getDefault().post(new BlueToothEvent(SOCKET_CONNECTING));
                break;
            case SOCKET_CONNECT_SUCCESSFUL://连接成功
                startJobPrepare();
                EventBus.getDefault().post(new BlueToothEvent(SOCKET_CONNECT_SUCCESSFUL));
                break;
            case SOCKET_CONNECT_FAIL://连接失败
                EventBus.getDefault().post(new BlueToothEvent(SOCKET_CONNECT_FAIL));
                break;
            case READ_TIMEOUT:
                // Finishes the job with whatever arrived before the silence. Unlike parseData, the
                // buffer is used as-is with no "\r>" stripping.
                if (mJob == null)
                    return false;
                if (!TextUtils.isEmpty(mJob.getCommand().getCommand())) {
                    if (mJob != null) {
                        LogUtil.d("Job is finished.");
                        mJob.setState(ObdCommandJob.ObdCommandJobState.FINISHED);
                        /**
                         * 设置数据
                         */
                        mJob.getCommand().setRawData(mResult.toString());
                        mHandler.sendEmptyMessage(READ_DATA_FINISH);
                    }
                    mHandler.sendEmptyMessage(EXECUTE_QUEUE);
                    mResult.delete(0, mResult.length());
                } else {
                    // A partial or empty buffer counts as one reply, so a multi-command job moves
                    // on instead of stalling. For example, a two-command job whose first reply
                    // times out stores that partial text and sends cmds[1].
                    mResultList.add(mResult.toString());
                    if (mJob != null && mJob.getCommand().getCmds().size() == mResultList.size()) {
                        LogUtil.d("Job is finished.");
                        mJob.setState(ObdCommandJob.ObdCommandJobState.FINISHED);
                        /**
                         * 设置数据
                         */
                        mJob.getCommand().setResultList(mResultList);
                        mHandler.sendEmptyMessage(READ_DATA_FINISH);
                        mResultList.clear();
                        mHandler.sendEmptyMessage(EXECUTE_QUEUE);
                    } else {
                        mHandler.sendEmptyMessage(EXECUTE_MULT_JOB);
                    }
                    mResult.delete(0, mResult.length());
                }
                break;
            case READ_DATA_FINISH:
                // Removes any pending timeout so it cannot fire against the next job. The finally
                // block clears mJob even when finish or its listener throws.
                mHandler.removeMessages(READ_TIMEOUT);
                try {
                    mJob.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mJob = null;
                }
                break;
            case EXECUTE_QUEUE:
                /*新开启一条线程，不阻塞主线程*/
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        _executeQueue();
                    }
                }).start();
                break;
            case EXECUTE_MULT_JOB:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendMultCmd();
                    }
                }).start();
                break;
            case UPDATE_NAME_SUCCESS://设置广播名称成功
                // The callback is cleared after use so a later reply cannot reach it. After a
                // successful rename, the service sends a reboot command.
                if (mUpdateCallback != null) {
                    mUpdateCallback.onResult(true);
                }
                mUpdateCallback = null;
                reboot();
                break;
            case UPDATE_NAME_FAIL:
                if (mUpdateCallback != null) {
                    mUpdateCallback.onResult(false);
                }
                mUpdateCallback = null;
                break;
        }
        return false;
    }

    /**
     * Writes "AT+REBOOT" to the rename characteristic, encoded the same way as in updateName.
     */
    private void reboot() {
        String data = "AT+REBOOT";
        data = "0x" + CommUtils.toHexString(data);
        data = data + "0d0a";
        BluetoothGattService gattService = mBluetoothGatt
                .getService(UPDATE_NAME_SERVICE);
        byte[] values = parseHexStringToBytes(data.toLowerCase(Locale.getDefault()));
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UPDATE_NAME_UUID);
            characteristic.setValue(values);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Its methods run outside the handler's thread. They update the shared fields and post
     * messages to mHandler for anything that reaches listeners or runs jobs.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // requestMtu exists only from Lollipop on. Service discovery starts in onMtuChanged,
            // not here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
// 连接到GATT服务器
                LogUtil.d("Connected to GATT server.");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBluetoothGatt.requestMtu(100);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
// 断开GATT服务器
                LogUtil.d("Disconnected from GATT server.");
                // isConnected separates losing a working link (BlueToothEvent code 4) from an
                // attempt that never finished discovery (SOCKET_CONNECT_FAIL).
                isConnecting = false;
                if (isConnected) {
                    isConnected = false;
                    EventBus.getDefault().post(new BlueToothEvent(4));
                } else {
                    mHandler.sendEmptyMessage(SOCKET_CONNECT_FAIL);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // After a failed MTU request, 23 (the protocol's minimum) is requested. Discovery
            // begins only after a successful request.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "更改成功" + mtu);
                LogUtil.d("Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
            } else {
                Log.i(TAG, "更改失败" + mtu);
                mBluetoothGatt.requestMtu(23);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Every service whose UUID is in Constants.CONNECT_SERVICE_UUID_ARRAY is scanned. A
            // later matching characteristic overwrites an earlier one. Some UUIDs set both roles,
            // CHARAC03 sets only notify, and CHARAC04 sets only write.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d( "onServicesDiscovered success");
                //                如果服务发现成功，我们就能找到notify和writecharactic
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    for (int i = 0; i < Constants.CONNECT_SERVICE_UUID_ARRAY.length; i++) {
                        if (gattService.getUuid().equals(Constants.CONNECT_SERVICE_UUID_ARRAY[i])) {
                            mConnectedService = gattService;
                            List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                            for (int p = 0; characteristics != null && p < characteristics.size(); p++) {
                                BluetoothGattCharacteristic characteristic = characteristics.get(p);
                                if (characteristic.getUuid().equals(Constants.CHARAC01_NOTIFY_UUID)) {
                                    mNotifyCharacter = characteristic;
                                    mWriteCharacter = characteristic;
                                    setCharacteristicNotification(mNotifyCharacter, true);
                                    readCharacteristic(mNotifyCharacter);
                                } else if (characteristic.getUuid().equals(Constants.CHARAC02_WRITE_NOTIFY_UUID)) {
                                    mNotifyCharacter = characteristic;
                                    mWriteCharacter = characteristic;
                                    setCharacteristicNotification(mNotifyCharacter, true);
                                    readCharacteristic(mNotifyCharacter);
                                } else if (characteristic.getUuid().equals(Constants.CHARAC03_NOTIFY_UUID)) {
                                    mNotifyCharacter = characteristic;
                                    setCharacteristicNotification(mNotifyCharacter, true);
                                    readCharacteristic(mNotifyCharacter);
                                } else if (characteristic.getUuid().equals(Constants.CHARAC04_NOTIFY_UUID)) {
                                    mWriteCharacter = characteristic;
                                } else if (characteristic.getUuid().equals(Constants.VLINK_READ_WRITE_UUID)) {
                                    mNotifyCharacter = characteristic;
                                    mWriteCharacter = characteristic;
                                    setCharacteristicNotification(mNotifyCharacter, true);
                                    readCharacteristic(mNotifyCharacter);
                                }
                            }
                        }
                    }
                }
                // Both roles are needed to report success. The device name is saved, the upgrade
                // flag is cleared, the flags are set, and SOCKET_CONNECT_SUCCESSFUL is delivered
                // after 200 ms.
                if (mWriteCharacter != null && mNotifyCharacter != null) {
                    LogUtil.e("Device Name:" + mBluetoothGatt.getDevice().getName());
                    PreferencesUtil.put(BleService.this, "device_name", mBluetoothGatt.getDevice().getName());
                    PreferencesUtil.put(BleService.this, "is_upgrade", false);
                    isConnecting = false;
                    isConnected = true;
                    mHandler.sendEmptyMessageDelayed(SOCKET_CONNECT_SUCCESSFUL, 200);
                    LogUtil.d("蓝牙连接成功！");
                } else {
                    mHandler.sendEmptyMessage(SOCKET_CONNECT_FAIL);
                }
            } else {
                // A failed discovery is only logged; no fail event is posted.
                LogUtil.d("onServicesDiscovered received: " + status);
            }
        }

        // Sets the local notification flag, then writes the enable value to the characteristic's
        // notify descriptor. onDescriptorWrite receives the outcome.
        public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                                  boolean enabled) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            /*通知BleService的收到特征值广播*/
            BluetoothGattDescriptor descriptor = characteristic
                    .getDescriptor(BleService.DESCRIPTOR_NOTIFY_UUID);
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only one GATT operation may be pending, so the rename notification is turned on
            // once the notify characteristic's descriptor is written.
            if (descriptor.getCharacteristic() == mNotifyCharacter) {
                setUpgradeNotify();
            }
        }

        public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                LogUtil.d("BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.readCharacteristic(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            /*打印读到的数据*/
            String message = new String(data);
            Log.i(TAG, "onCharacteristicRead:" + message);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] values = characteristic.getValue();
            Log.i(TAG, "蓝牙收到数据：" + new String(values));
            if (characteristic.getUuid().equals(mNotifyCharacter.getUuid())) {
//                接收蓝牙数据，并进行解析
                parseData(characteristic.getValue());
            } else if (characteristic.getUuid().equals(BleService.UPDATE_NAME_UUID)) {
                if (bytesToHexString(characteristic.getValue()).equals("4f4b210d0a")) {
                    mHandler.sendEmptyMessage(UPDATE_NAME_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(UPDATE_NAME_FAIL);
                }
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String message = new String(characteristic.getValue());
                Log.i(TAG, "写入成功：" + message);
                lastSendCmd = message;
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put("write_result", "false");
                CommUtils.logEvent("event_cmd_error", data);
            }
        }
    };
}
