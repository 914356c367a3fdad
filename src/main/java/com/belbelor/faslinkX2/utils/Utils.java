/*
 * Reads the primary locale's language, the screen width in pixels and the app's label, all from
 * the context's resources.
 */
package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Locale;

/**
 * Small helpers about the app and the device.
 */
public class Utils {

    public static boolean isKoLanguage(Context context) {
        // Index 0 is the configuration's top locale; only Korean gives true.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return "ko".equals(locale.getLanguage());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getString(info.labelRes);
    }
}
