/*
 * Stand-in for the phone's camera (a device), as a Robolectric shadow of android.hardware.Camera
 * (robolectric.properties "shadows="). Once the app starts the preview, the camera hands the
 * preview callback a frame in the preview's size and format (NV21, 640x480 by default): white
 * paper holding a Code 39 barcode of the VIN that the run chose, drawn with ZXing's writer, so that
 * the app's own decoder has a real image to read. Without a chosen VIN the frame is blank paper.
 * Choose the VIN with CameraStandIn.show(vin) (a test), or with the system property
 * standin.camera.vin (a run); show(null) leaves the frame blank.
 */
package com.belbelor.faslinkX2.standin;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static final byte PAPER = (byte) 235;
    private static final byte INK = (byte) 16;
    private static String sVin = System.getProperty("standin.camera.vin");

    @RealObject
    private Camera mCamera;

    /** The VIN whose barcode the camera sees from now on; null for none. */
    public static void show(String vin) {
        sVin = vin;
    }

    @Resetter
    public static void reset() {
        ShadowCamera.clearCameraInfo();
        sVin = System.getProperty("standin.camera.vin");
    }

    /** Starts the preview, and delivers the frame on the main thread as the camera does. */
    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        final byte[] frame = frame(sVin, size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isPreviewing()) {
                invokePreviewCallback(frame);
            }
        });
    }

    /** An NV21 frame: the luminance plane (the barcode, centred), then the neutral colour plane. */
    static byte[] frame(String vin, int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, PAPER);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (vin != null) {
            BitMatrix code = new Code39Writer().encode(vin, BarcodeFormat.CODE_39, width * 9 / 10, height / 3);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        nv21[(top + y) * width + left + x] = INK;
                    }
                }
            }
        }
        return nv21;
    }
}
