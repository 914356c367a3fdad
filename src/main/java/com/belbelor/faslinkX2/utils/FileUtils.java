package com.belbelor.faslinkX2.utils;

import android.content.Context;

import com.belbelor.faslinkX2.FlApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled raw database to the path that openOrCreateDatabase(fileName) opens.
 */
public class FileUtils {

    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Copies on a worker thread, overwriting an earlier copy, then reports on that thread.
     */
    public static void initDatabase(String fileName, int rawRes, Callback callback) {
        final Context context = FlApplication.sInstance;
        new Thread(() -> {
            boolean success = false;
            File file = context.getDatabasePath(fileName);
            file.getParentFile().mkdirs();
            try (InputStream in = context.getResources().openRawResource(rawRes);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                success = true;
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            callback.onResult(success);
        }).start();
    }
}
