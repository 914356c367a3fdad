/*
 * Shows the chosen Bluetooth LE adapter's connection state, scans for nearby LE devices that
 * advertise configured service UUIDs, and lets the user pick one and start connecting. The launch
 * state from the intent and two stored preferences (address and name) set the initial display. A
 * tap on a list row stores the new choice and, unless it is the stored device while not
 * disconnected, calls startConnect, which only updates the UI and posts an EventBus event; the
 * outcome comes back through the BlueToothEvent and CommonEvent subscribers. Scanning starts from
 * onResume and a few callbacks and is stopped, with every pending handler post, in onPause.
 */
package com.belbelor.faslinkX2.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belbelor.faslinkX2.Bean.DeviceInfoBean;
import com.belbelor.faslinkX2.Event.BlueToothEvent;
import com.belbelor.faslinkX2.Event.CommonEvent;
import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.database.DeviceInfoBeanDao;
import com.belbelor.faslinkX2.dialog.CommonDialog;
import com.belbelor.faslinkX2.dialog.GuideDialog;
import com.belbelor.faslinkX2.utils.Constants;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.utils.Utils;
import com.belbelor.faslinkX2.view.MeasureUtil;
import com.belbelor.faslinkX2.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

public class ConnectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "ConnectActivity";

    /**
     * Request code checked in onActivityResult; a cancelled result with this code closes the
     * screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Request code passed to getPermission and matched in onRequestPermissionsResult, so a granted
     * location permission starts the scan.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    // Stops scanning after 10 minutes.
    private static final long SCAN_PERIOD = 1000 * 60 * 10;

    /**
     * Created in onCreate on the main thread, so the scan starts and stops posted to it run there;
     * onPause removes everything posted to it.
     */
    private Handler mHandler;
    /**
     * Connection state the display currently shows, holding MainActivity's constants or the
     * literals set in startConnect and the CommonEvent handler; onItemClick compares it with
     * MainActivity.NOT_CONNECT to decide whether to reconnect.
     */
    private int mState;
    private ImageView mIvState;
    private ImageView mIvChosen;
    private TextView mTvName;
    private TextView mTvChosen;
    private TextView mTvConnect;
    private TextView mTvState;
    private List<BluetoothDevice> mDevices;
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    private TitleBar mTitleBar;
    private ListView mLv;
    /**
     * Created once on first need and reused on later resumes.
     */
    private CommonDialog mBluetoothDialog;
    private GifImageView mGivProduct;


    /**
     * 跳转至连接缘连接界面
     *
     * @param context 应用程序上下文信息
     * @param state   连接启动模式
     */
    public static void actStart(Context context, int state) {
        // The state extra is read back in initData; any value other than the connected or
        // connecting constants gets the not-connected display.
        Intent intent = new Intent(context, ConnectActivity.class);
        intent.putExtra("state", state);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mDevices = new ArrayList<>();

        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToast(this, R.string.ble_not_supported);
            finish();
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter gives null when the device has no Bluetooth; that case finishes before the
        // layout is set, so no view code runs.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            ToastUtil.showToast(this, R.string.the_device_does_not_support_bluetooth);
            finish();
            return;
        }

        // The layout must be set before initView looks up views, and initView must run before
        // initData, which writes to those views.
        setContentView(R.layout.activity_connect);

        initView();
        initData();


        // The guide shows only while both flags are true; both default to true and tip_vci is
        // cleared right after showing, so it appears on the first qualifying launch and not on
        // later ones.
        boolean isTipOn = (boolean) PreferencesUtil.get(this, "tips_on", true);
        boolean isTipVci = (boolean) PreferencesUtil.get(this, "tip_vci", true);
        if (isTipOn && isTipVci) {
            new GuideDialog(this, R.mipmap.guide_vci).show();
            PreferencesUtil.put(this, "tip_vci", false);
        }
    }

    private void initData() {
        // Falls back to MainActivity.NOT_CONNECT when the extra is missing.
        int state = getIntent().getIntExtra("state", MainActivity.NOT_CONNECT);
        String chosenAddress = (String) PreferencesUtil.get(mContext, "bluetooth_ble_preference", "");
        String chosenProduct = (String) PreferencesUtil.get(mContext, "bluetooth_ble_name", "");
        // The default branch is written first but still only takes states no case below matches,
        // NOT_CONNECT among them; every branch ends in break, so none falls through.
        switch (state) {
            default:
                // With no stored address there is nothing to connect to, so the connect button
                // hides and a red not-chosen label shows instead.
                if (TextUtils.isEmpty(chosenAddress)) {
                    mTvConnect.setVisibility(View.GONE);
                    mTvState.setVisibility(View.VISIBLE);
                    mTvState.setText(R.string.not_chosen);
                    mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.theme_red_color));
                    setTvStateBorderColor(R.color.theme_red_color);
                } else {
                    mTvConnect.setVisibility(View.VISIBLE);
                    mTvState.setVisibility(View.GONE);
                    mTvChosen.setText(chosenAddress);
                    mTvName.setText(chosenProduct);
                }

                mIvChosen.setImageResource(R.mipmap.vci_bt_no_connected);
                mIvState.setImageResource(R.mipmap.vci_mid_no);
                break;
            // Both connected states share one green display, and only this branch picks the
            // product image from the stored name.
            case MainActivity.CONNECT_AND_PROTOCOL_SELECT:
            case MainActivity.CONNECT_BUT_PROTOCOL_NOT_SELECT:
                mTvConnect.setVisibility(View.GONE);
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.font_green2));
                setTvStateBorderColor(R.color.font_green2);
                mTvChosen.setText(chosenAddress);
                mTvName.setText(chosenProduct);
                mTvState.setText(R.string.already_connect);
                mIvChosen.setImageResource(R.mipmap.vci_bt_connected);
                mIvState.setImageResource(R.mipmap.vci_mid_ok);
                setProductImage(chosenProduct);
                break;
            case MainActivity.CONNECTING:
                mTvConnect.setVisibility(View.GONE);
                mTvState.setVisibility(View.VISIBLE);
                mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.font_yellow));
                setTvStateBorderColor(R.color.font_yellow);
                mTvChosen.setText(chosenAddress);
                mTvName.setText(chosenProduct);
                mTvState.setText(R.string.connecting);
                mIvChosen.setImageResource(R.mipmap.vci_bt_connecting);
                mIvState.setImageResource(R.drawable.frame_anim);
                // frame_anim must be an animation-list drawable because getDrawable is cast to
                // AnimationDrawable, and the animation has to be started explicitly.
                AnimationDrawable anim1 = (AnimationDrawable) mIvState.getDrawable();
                anim1.start();
                break;
        }
        // Stored after the display is set so mState matches what is shown, including for values
        // that fell to the default branch.
        mState = state;


    }

    private void initView() {
        mTitleBar = findViewById(R.id.title_connect_activity);
        // The left image closes the screen and the right one opens the help screen, both through
        // onClick.
        mTitleBar.leftImage.setOnClickListener(this);
        mTitleBar.rightImage.setOnClickListener(this);

        mIvState = (ImageView) findViewById(R.id.iv_state_devicescan_activity);
        mIvChosen = (ImageView) findViewById(R.id.iv_choosed_devicescan_activity);
        mTvChosen = (TextView) findViewById(R.id.tv_choosed_device_devicescan_activity);
        mTvName = (TextView) findViewById(R.id.tv_choosed_name_devicescan_activity);
        mTvConnect = (TextView) findViewById(R.id.tv_connect_devicescan_activity);
        mTvState = (TextView) findViewById(R.id.tv_choosed_state_devicescan_activity);
        // Paints the initial red border; initData may repaint it in another color.
        setTvStateBorderColor(R.color.theme_red_color);

        mLv = (ListView) findViewById(R.id.lv_devicescan);
        mLeDeviceListAdapter = new LeDeviceListAdapter();
        mLv.setAdapter(mLeDeviceListAdapter);
        mLv.setOnItemClickListener(this);

        mTvConnect.setOnClickListener(this);
        // Paired with the unregister in onDestroy; the two @Subscribe methods below get their
        // events on the main thread.
        EventBus.getDefault().register(this);

        mGivProduct = findViewById(R.id.giv_product);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlueToothEvent event) {
        switch (event.getId()) {
            // Ids 2 and 4 both reset the display to not connected and bring the connect button
            // back so the user can retry.
            case 2:
            case 4:
                mTvState.setVisibility(View.GONE);
                mTvConnect.setVisibility(View.VISIBLE);

                mIvChosen.setImageResource(R.mipmap.vci_bt_no_connected);
                mIvState.setImageResource(R.mipmap.vci_mid_no);
                mState = MainActivity.NOT_CONNECT;

                break;
            case 5:
                // Restarts scanning after 100 ms through mHandler, so onPause drops it if the
                // screen leaves first.
                mHandler.postDelayed(() -> scanLeDevice(true), 100);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonEvent event) {
        switch (event.getId()) {
            // Id 2 shows the connected state and then closes this screen.
            case 2:
                mIvState.setImageResource(R.mipmap.vci_mid_ok);
                mIvChosen.setImageResource(R.mipmap.vci_bt_connected);
                mTvState.setText(R.string.already_connect);
                setTvStateBorderColor(R.color.font_green2);
                mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.font_green2));
                mState = 1;
                finish();
                break;
        }
    }

    /**
     * 设置stateTextView边框颜色
     *
     * @param colorId 颜色id
     */
    private void setTvStateBorderColor(int colorId) {
        int color = getResources().getColor(colorId);
        // The background of mTvState must be a GradientDrawable or this cast throws; the stroke is
        // 1 dp turned into pixels, so the border keeps the same physical width on every density.
        GradientDrawable gd = (GradientDrawable) mTvState.getBackground();
        gd.setStroke(MeasureUtil.dipToPix(this, 1), color);
        mTvState.setBackground(gd);
    }

    @Override
    protected void onDestroy() {
        // Paired with the register call in initView so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Show whether to open bluetooth dialog
     */
    private void showOpenBlueToothDialog() {
        // The isShowing check below keeps a second resume from showing the same dialog twice.
        if (mBluetoothDialog == null) {
            String msg = getString(R.string.whether_to_open_bluetooth);
            mBluetoothDialog = new CommonDialog(mContext, msg);
            // Only a confirm does anything; a decline leaves Bluetooth off and no scan starts
            // until the next resume.
            mBluetoothDialog.setClickListener((confirm) -> {
                if (confirm) {
                    final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!btAdapter.isEnabled()) {
                        // enable runs on a worker thread, and the scan is posted to mHandler one
                        // second later so it runs on the main thread; if the scanner is still null
                        // then, scanLeDevice just returns.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                btAdapter.enable();
                                mHandler.postDelayed(() -> scan(), 1000);
                            }
                        }).start();
                    }
                }
            });
        }
        if (!mBluetoothDialog.isShowing()) {
            mBluetoothDialog.show();
        }
    }


    @Override
    protected void onResume() {
        // Runs on every resume, so coming back to this screen starts a fresh scan after onPause
        // stopped the old one.
        super.onResume();

        // If Bluetooth is not currently enabled, ask the user whether to turn it on.
        if (!mBluetoothAdapter.isEnabled()) {
            showOpenBlueToothDialog();
        } else {
            scan();
        }
    }

    /**
     * scan
     */
    private void scan() {
        // Scans only when getPermission returns true; otherwise the scan waits for
        // onRequestPermissionsResult with the same request code.
        if (getPermission(PERMISSION_REQUEST_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            scanLeDevice(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled request with REQUEST_ENABLE_BT finishes; every other result goes to the
        // superclass.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {
            // An empty or denied result leaves scanning off.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanLeDevice(true);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed so the dialog does not stay over a paused screen; onResume shows it again if
        // Bluetooth is still off.
        if (mBluetoothDialog != null && mBluetoothDialog.isShowing()) {
            mBluetoothDialog.dismiss();
        }
        // stopScan must get the same callback instance that startScan got, since the scanner
        // identifies the scan by it. The pending scan stops and starts go too; onResume scans again.
        mHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
        // Clears found devices so each resume lists only new scan results.
        mLeDeviceListAdapter.clear();
    }


    private void scanLeDevice(final boolean enable) {
        // getBluetoothLeScanner gives null while Bluetooth is off, and then neither start nor stop
        // does anything.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner == null) {
            return;
        }
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(() -> bluetoothLeScanner.stopScan(scanCallback), SCAN_PERIOD);

            List<ScanFilter> filters = new ArrayList<>();
            // Each UUID becomes its own service-UUID filter and a result passes if any filter
            // matches; Utils.isKoLanguage switches to the other UUID array, and an empty array
            // gives an empty list, which the scanner treats as no filtering.
            UUID[] uuids = Constants.SCAN_UUID_ARRAY;
            if(Utils.isKoLanguage(this)){
                uuids = Constants.SCAN_KO_UUID_ARRAY;
            }
            for (int i = 0; i < uuids.length; i++) {
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setServiceUuid(new ParcelUuid(uuids[i]));
                filters.add(builder.build());
            }
            ScanSettings.Builder builder = new ScanSettings.Builder();
            // SCAN_MODE_BALANCED sits between the low-power and low-latency modes in scan
            // frequency and battery use.
            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            bluetoothLeScanner.startScan(filters, builder.build(), scanCallback);
        } else {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    private boolean checkDevice(BluetoothDevice device) {
        // A device with no name is never listed.
        if(TextUtils.isEmpty(device.getName())){
            return false;
        }
        // When Utils.isKoLanguage is false, every named device passes.
        if(!Utils.isKoLanguage(this)){
            return true;
        }
        // In isKoLanguage mode a device passes only if its lower-cased name contains one of two
        // fixed substrings and the local database already holds a DeviceInfoBean with the same
        // address; for example a matching name whose address has no stored row is rejected. The
        // query runs for every named result, before the name test.
        List<DeviceInfoBean> list = FlApplication.sInstance.getDaoSession().getDeviceInfoBeanDao().queryBuilder().where(DeviceInfoBeanDao.Properties.Address.eq(device.getAddress())).list();
        if(device.getName().toLowerCase().contains("faslink") || device.getName().toLowerCase().contains("obdii") ){
            return list != null && list.size() > 0;
        }
        return false;
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            if (checkDevice(device)) {
                // add drops a device already in the list, so repeated advertisements from one
                // device keep one row.
                mLeDeviceListAdapter.add(device);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // Batch results arrive only when ScanSettings sets a report delay, which the settings
            // above do not; each non-null device goes straight to the adapter.
            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                if (device != null) {
                    mLeDeviceListAdapter.add(device);
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is passed only to the superclass, and the list keeps what it already
            // holds.
            super.onScanFailed(errorCode);
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImage:
                finish();
                break;
            case R.id.rightImage:
                //点击帮助
                startActivity(new Intent(this, ConnectHelpActivity.class));
                break;
            case R.id.tv_connect_devicescan_activity:
                startConnect();
                break;
            default:
                break;
        }
    }

    private void startConnect() {
        // Switches the display to connecting and sets mState to 2 before posting CommonEvent(4);
        // the CommonEvent handler here ignores id 4, and the outcome shows when CommonEvent 2 or
        // BlueToothEvent 2 or 4 arrives.
        mIvState.setImageResource(R.drawable.frame_anim);
        AnimationDrawable anim = (AnimationDrawable) mIvState.getDrawable();
        anim.start();
        mIvChosen.setImageResource(R.mipmap.vci_bt_connecting);
        mTvConnect.setVisibility(View.GONE);
        mTvState.setVisibility(View.VISIBLE);
        mTvState.setTextColor(ContextCompat.getColor(mContext, R.color.font_yellow));
        mTvState.setText(R.string.connecting);
        setTvStateBorderColor(R.color.font_yellow);
        mState = 2;
        //连接蓝牙
        EventBus.getDefault().post(new CommonEvent(4));
    }

    /**
     * 选择连接的蓝牙设备
     *
     * @param parent   A AdapterView
     * @param view     A View
     * @param position A current view position
     * @param id       A current item id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
        if (device == null) return;
        // The previous address is read before the new one is stored so the two can be compared
        // below.
        String address = (String) PreferencesUtil.get(mContext, "bluetooth_ble_preference", "");

        PreferencesUtil.put(mContext, "bluetooth_ble_preference", device.getAddress());
        PreferencesUtil.put(mContext, "bluetooth_ble_name", device.getName());


        mTvChosen.setText(device.getAddress());
        mTvName.setText(device.getName());


        // The preferences and labels are updated either way. A tap on the stored device stops here
        // while mState is anything but NOT_CONNECT; for example, with that device connected,
        // tapping it again only rewrites the same values, while tapping a different address, or
        // the same one while not connected, sets the product image and starts connecting.
        if (address.equals(device.getAddress()) && mState != MainActivity.NOT_CONNECT) {
            return;
        } else {
            setProductImage(device.getName());
            startConnect();
        }
    }

    private void setProductImage(String product) {
        // product must be non-null since equals and contains are called on it. Exact names are
        // tried in order with one substring test between them, so a name equal to the first string
        // never reaches the substring test, and anything unmatched gets the fallback image.
        if(product.equals("OBDBLE")){
            mGivProduct.setImageResource(R.mipmap.elm327);
        }else if(product.contains("OBDII")){
            mGivProduct.setImageResource(R.mipmap.p01);
        }else if(product.equals("IOS-VLINK")){
            mGivProduct.setImageResource(R.mipmap.vlink);
        }else if(product.equals("FASLINK")){
            mGivProduct.setImageResource(R.mipmap.p03);
        }else {
            mGivProduct.setImageResource(R.mipmap.p02);
        }


    }

    // Adapter for holding devices found through scanning.
    private class LeDeviceListAdapter extends BaseAdapter {
        /**
         * Scan results in discovery order; a device's index here is its row position and its item
         * id.
         */
        private ArrayList<BluetoothDevice> mLeDevices;
        private LayoutInflater mInflator;

        public LeDeviceListAdapter() {
            super();
            mLeDevices = new ArrayList<>();
            mInflator = getLayoutInflater();
        }

        /**
         * Duplicates are found by equals, and the ListView is only notified when the list actually
         * changes.
         */
        public void add(BluetoothDevice device) {
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
                notifyDataSetChanged();
            }
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list instead of returning
         * null.
         */
        public BluetoothDevice getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return mLeDevices.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                // A row is inflated only when no recycled view is offered, and its two TextViews
                // are looked up once and kept in a ViewHolder set as the tag.
                view = mInflator.inflate(R.layout.item_blescan, null);
                viewHolder = new ViewHolder();
                viewHolder.tvAddress = (TextView) view.findViewById(R.id.tv_address_item_blescan);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name_item_blescan);
                view.setTag(viewHolder);
            } else {
                // A recycled row reuses its holder, so only the texts are reset below.
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = mLeDevices.get(pos);
            viewHolder.tvAddress.setText(device.getAddress());
            viewHolder.tvName.setText(device.getName());

            return view;
        }
    }

    /**
     * Caches a row's two TextViews so getView does not search the row again.
     */
    static class ViewHolder {
        TextView tvAddress;
        TextView tvName;
    }
}
