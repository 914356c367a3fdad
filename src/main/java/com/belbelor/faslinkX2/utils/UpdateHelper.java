package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belbelor.faslinkX2.FlApplication;

/**
 * The app's version.
 */
public class UpdateHelper {

    /** The manifest's versionName, e.g. "1.0". */
    public static String getVersionName() {
        Context context = FlApplication.sInstance;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
