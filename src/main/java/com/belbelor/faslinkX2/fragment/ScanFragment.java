/*
 * Shows the home grid of diagnostic features and handles taps on it. The tile order comes from a
 * dash-separated list of feature numbers kept in preferences, and each number is mapped to a
 * label, an icon and the number itself. The adapter is built only after the first layout pass, so
 * it can be given the grid's measured height. A tap reads the tile's feature number, checks the
 * host activity's connection state for most features, and then opens that feature's screen; any
 * other number toggles the flashlight. A one-time guide is shown whenever the fragment becomes
 * visible.
 */
package com.belbelor.faslinkX2.fragment;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.belbelor.faslinkX2.Bean.ScanBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.BatteryActivity;
import com.belbelor.faslinkX2.activity.FreezeFrameActivity;
import com.belbelor.faslinkX2.activity.MainActivity;
import com.belbelor.faslinkX2.activity.MaintenanceActivity;
import com.belbelor.faslinkX2.activity.MilStatusActivity;
import com.belbelor.faslinkX2.activity.Mode6Activity;
import com.belbelor.faslinkX2.activity.ReadCodesActivity;
import com.belbelor.faslinkX2.activity.SavedReportActivity;
import com.belbelor.faslinkX2.activity.SmogCheckActivity;
import com.belbelor.faslinkX2.activity.VehicleInfoActivity;
import com.belbelor.faslinkX2.adapter.ScanAdapter;
import com.belbelor.faslinkX2.utils.LogUtil;
import com.belbelor.faslinkX2.utils.PreferencesUtil;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.DragSortGridView;

import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "ScanFragment";
    /**
     * Host activity, cast in onCreateView, so the host must be a MainActivity. It supplies the
     * connection state, the protocol check and the guide screen.
     */
    private MainActivity mActivity;
    private DragSortGridView mGv;

    private ScanAdapter mAdapter;
    private List<ScanBean> mData;
    /**
     * True while a fragment transaction has hidden this fragment. onResume reads it so the guide
     * is not shown for a hidden fragment, because hidden fragments still get resumed.
     */
    private boolean mIsHidden;

    /**
     * Torch state for the API 23+ path only. It starts false and flips only after setTorchMode
     * returns.
     */
    private boolean mFlashLightOpen;
    /**
     * Legacy camera that stays open while the torch is lit on devices below API 21; it is null
     * while the torch is off.
     */
    private Camera mCamera;

    private CameraManager manager;

    public ScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);

        initView(view);

        // Assigned after initView runs. Nothing in initView reads it, and the posted adapter code
        // uses getActivity() instead.
        mActivity = (MainActivity) getActivity();
        return view;
    }

    private void initView(View view) {

        mGv = (DragSortGridView) view.findViewById(R.id.gv_scan_fragment);

        mGv.setDragModel(DragSortGridView.DRAG_BY_LONG_CLICK);

        mGv.setOnItemClickListener(this);

        mData = new ArrayList<>();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        mGv.measure(widthSpec, heightSpec);

        mGv.getMeasuredHeight();

        // Fills mData before the posted adapter creation runs, so the adapter receives the full
        // list.
        setData();

        // View的高度在绘制布局后才被确定，所以我们采用这种方式获取View的高度
        mGv.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "高度：" + mGv.getHeight());
                // Runs after the first layout pass, so getHeight() returns the laid-out height,
                // which is handed to the adapter. Until then the grid has no adapter and shows no
                // tiles.
                mAdapter = new ScanAdapter(getActivity(), mData, mGv.getHeight());
                mGv.setAdapter(mAdapter);
            }
        });
    }

    /**
     * 获取排序后的数据
     */
    private void setData() {
        // The stored value lists feature numbers in display order. For example, "2-1-3" gives
        // battery test, then trouble codes, then freeze frame. When nothing is stored, all nine
        // tiles appear in order 1 to 9. A token that is not an integer makes parseInt throw
        // NumberFormatException.
        String str = (String) PreferencesUtil.get(getActivity(), "scan_data1", "1-2-3-4-5-6-7-8-9");
        String[] str_s = str.split("-");
        for (String s : str_s) {
            int position = Integer.parseInt(s);
            ScanBean bean = getScanBean(position);
            mData.add(bean);
        }
    }

    /**
     * Maps a feature number from 1 to 9 to its tile and stores the number in the bean, so a click
     * can be routed by feature rather than by grid index. Any other number returns null.
     */
    private ScanBean getScanBean(int position) {
        ScanBean bean = null;
        switch (position) {
            case 1:
                bean = new ScanBean(getString(R.string.trouble_codes), R.mipmap.home_read_code, position);
                break;
            case 2:
                bean = new ScanBean(getString(R.string.battery_test), R.mipmap.home_battery_test, position);
                break;
            case 3:
                bean = new ScanBean(getString(R.string.freeze_frame), R.mipmap.home_freeze_frame, position);
                break;
            case 4:
                bean = new ScanBean(getString(R.string.smog_check), R.mipmap.home_smog_check, position);
                break;
            case 5:
                bean = new ScanBean(getString(R.string.mode6), R.mipmap.home_mode6, position);
                break;
            case 6:
                bean = new ScanBean(getString(R.string.vehicle_info), R.mipmap.home_vehicle_info, position);
                break;
            case 7:
                bean = new ScanBean(getString(R.string.maintenance), R.mipmap.home_maintenance, position);
                break;
            case 8:
                bean = new ScanBean(getString(R.string.mil_status), R.mipmap.home_mil_status, position);
                break;
            case 9:
                bean = new ScanBean(getString(R.string.saved_reports), R.mipmap.home_saved_reports, position);
                break;
            default:
                break;
        }
        return bean;
    }

    /**
     * 开启引导图页面
     */
    private void showTip() {
        // Both flags default to true. The guide needs the global tips switch to be on and the home
        // tip not yet shown.
        if (((boolean) PreferencesUtil.get(mActivity, "tips_on", true)) && ((boolean) PreferencesUtil.get(mActivity, "tip_home", true))) {
            mActivity.showScanGuide();
            // Cleared right after showing, so the home guide appears only once while the stored
            // flag stays false.
            PreferencesUtil.put(mActivity, "tip_home", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsHidden) return;
        showTip();
    }

    /**
     * 监听Fragment的显示与隐藏
     * @param hidden 隐藏为true，显示为false
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Being shown again after a hide is a second way this tab becomes visible, so the tip
        // check runs here as well as in onResume.
        mIsHidden = hidden;
        if (hidden) return;
        showTip();
    }

    private void setFlashLight() {
        // From API 21 the system camera service is fetched. setTorchMode itself needs API 23,
        // which the inner check guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android Lollipop 5.0
            manager = (CameraManager) mActivity.getSystemService(mActivity.CAMERA_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //Android 23
                    // Camera id "0" is passed directly. The flag is flipped only after the call
                    // returns, so a thrown exception leaves mFlashLightOpen unchanged.
                    manager.setTorchMode("0", !mFlashLightOpen);//打开或关闭闪关灯
                    mFlashLightOpen = !mFlashLightOpen;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//version < Android 5.0
            // The legacy path keeps no separate flag; it reads the torch state from the open
            // camera's parameters.
            if (isFlashlightOn()) {
                CloseLight();
                mCamera = null;
            } else
                OpenLight();
        }
    }

    public boolean isFlashlightOn() {
        try {
            // Any exception counts as off. That includes mCamera being null and getFlashMode
            // returning null.
            return mCamera.getParameters().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            return false;
        }
    }

    public void OpenLight() {
        try {
            LogUtil.d("camera打开");
            // Camera.open() takes the first back-facing camera. A failure here is only logged, and
            // the torch steps below run only when mCamera is non-null.
            mCamera = Camera.open();

        } catch (Exception e) {
            LogUtil.d("Camera打开有问题");

        }

        if (mCamera != null) {
            mCamera.startPreview();

            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);// 开启

            // The changed flash mode takes effect only once it is written back with setParameters.
            mCamera.setParameters(mParameters);
            LogUtil.d("闪光灯打开");
        }

    }

    public void CloseLight() {
        if (mCamera != null) {
            LogUtil.d("closeCamera()");
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
            // Turns the flash off before stopping the preview and releasing the camera. Nulling
            // mCamera makes isFlashlightOn report off, so the next toggle opens a fresh camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the feature number stored in the bean instead of the grid index, so routing follows
        // the feature whatever slot its tile occupies.
        int dataPosition = mData.get(position).getPosition();
        if (dataPosition < 10) {
            // Not connected or still connecting blocks with a toast. Connected without a protocol
            // starts a protocol check and returns without navigating. Battery test (2) skips the
            // protocol step, and MIL status (8) skips the connection check entirely.
            if (dataPosition != 8 && dataPosition != 2) {
                int status = mActivity.getConnectStatus();
                if (status == MainActivity.NOT_CONNECT || status == MainActivity.CONNECTING) {
                    ToastUtil.showToast(mActivity, R.string.obd_is_not_connect);
                    return;
                } else if (status == MainActivity.CONNECT_BUT_PROTOCOL_NOT_SELECT) {
                    // 需进行协议发送
                    mActivity.checkProtocol();
                    return; // 等待协议设置回调后进行跳转
                }
            } else if (dataPosition == 2){
                int status = mActivity.getConnectStatus();
                if (status == MainActivity.NOT_CONNECT || status == MainActivity.CONNECTING) {
                    ToastUtil.showToast(mActivity, R.string.obd_is_not_connect);
                    return;
                }
            }
            // 均为不需要发协议的情况
            switch (dataPosition) {
                case 1:// 读故障码
                    startActivity(new Intent(mActivity, ReadCodesActivity.class));
                    break;
                case 2:// 电池测试
                    startActivity(new Intent(mActivity, BatteryActivity.class));
                    break;
                case 3:// 冻结帧
                    startActivity(new Intent(mActivity, FreezeFrameActivity.class));
                    break;
                case 4:// 尾气检测
                    startActivity(new Intent(mActivity, SmogCheckActivity.class));
                    break;
                case 5:// 模式6
                    startActivity(new Intent(mActivity, Mode6Activity.class));
                    break;
                case 6:// 车辆信息
                    startActivity(new Intent(mActivity, VehicleInfoActivity.class));
                    break;
                case 7:// 保养信息
                    startActivity(new Intent(mActivity, MaintenanceActivity.class));
                    break;
                case 8:// MIL状态
                    startActivity(new Intent(mActivity, MilStatusActivity.class));
                    break;
                case 9:// 保存的报告
                    startActivity(new Intent(mActivity, SavedReportActivity.class));
                    break;
                default:
                    setFlashLight();
                    break;
            }
        } else {
            // Numbers 10 and above skip every connection check and go straight to the flashlight
            // toggle.
            setFlashLight();
        }

    }

}
