package com.belbelor.faslinkX2.utils;

import android.util.Log;

/**
 * The app's log lines, under one tag unless a tag is given.
 */
public class LogUtil {
    private static final String TAG = "faslinkX";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
