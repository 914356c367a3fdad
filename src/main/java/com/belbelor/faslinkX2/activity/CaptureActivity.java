/*
 * The camera follows the preview surface. surfaceCreated asks for the camera permission and starts
 * the camera when it is granted. The permission result either starts the camera later, if the
 * surface still exists, or finishes the screen when refused. surfaceDestroyed stops the camera.
 * Every frame goes through the one MultiFormatReader set up in initView. The first successful
 * decode stops the camera and finishes with RESULT_OK. A failure to open or start the camera shows
 * a toast and closes the screen.
 */
package com.belbelor.faslinkX2.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.utils.ToastUtil;
import com.belbelor.faslinkX2.view.TitleBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Reads a VIN barcode from the camera preview with ZXing and returns its text to the caller as the
 * "vin" extra. VIN labels carry Code 39 or Code 128 (newer ones a Data Matrix or QR code). The
 * camera starts once the preview surface exists and the camera permission is granted; every
 * preview frame (NV21, whose first plane is the luminance) is decoded until one holds a barcode.
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * onRequestPermissionsResult does not compare the request code, since this is the only
     * permission request this screen makes.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Set only while the surface exists, so the permission callback knows whether startCamera has
     * a display to attach to.
     */
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * Read once when the camera starts. onPreviewFrame takes it as the frame's width and height.
     */
    private Camera.Size mPreviewSize;
    private MultiFormatReader mReader;

    public static void actStart(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.title_capture_activity);
        titleBar.leftImage.setOnClickListener(this);
        SurfaceView surfaceView = findViewById(R.id.sv_capture_activity);
        surfaceView.getHolder().addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_128,
                BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE));
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (getPermission(REQUEST_CAMERA, Manifest.permission.CAMERA)) {
            startCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as refused and closes the
        // screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mHolder != null) {
                startCamera();
            }
        } else {
            finish();
        }
    }

    private void startCamera() {
        try {
            // The first back-facing camera; null when the device has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no back-facing camera");
            }
            // No preview size is set, so this is the camera's current default size.
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewDisplay(mHolder);
            // Frames keep arriving in onPreviewFrame until stopCamera clears the callback.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // No camera, or another app holds it.
            e.printStackTrace();
            stopCamera();
            ToastUtil.showToast(this, R.string.camera_not_available);
            finish();
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The callback is cleared first, so no frame reaches onPreviewFrame after the camera
            // is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The crop covers the whole frame. For a 640x480 preview, only the first 640*480 = 307200
        // bytes, the luminance plane, are read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            // decodeWithState reuses the hints set in initView.
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // The camera stops before the result is set, so no later frame is decoded and no
            // second result is written.
            stopCamera();
            Intent intent = new Intent();
            intent.putExtra("vin", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (NotFoundException e) {
            // No barcode in this frame: the next one is tried.
        } finally {
            // The reader is reset after every attempt, whether it succeeded or not, so nothing
            // from one frame carries into the next.
            mReader.reset();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftImage) {
            finish();
        }
    }
}
