package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belbelor.faslinkX2.FlApplication;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.activity.UpGradeActivity;

/**
 * The app's version, and the adapter's update check.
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

    /**
     * Compares dotted versions part by part ("2.10" is newer than "2.9"; a missing part, or one that is not a number, counts as 0):
     * above 0 when the first is newer, 0 when equal, below 0 when older.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int v1 = i < parts1.length ? toNumber(parts1[i]) : 0;
            int v2 = i < parts2.length ? toNumber(parts2[i]) : 0;
            if (v1 != v2) {
                return Integer.compare(v1, v2);
            }
        }
        return 0;
    }

    /** A name such as the factory's "OBDII" holds no version. */
    private static int toNumber(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The adapter's update check: the latest firmware ("firmware_version", from the web API) against the
     * version in the adapter's name ("device_name" is app_name-V followed by the version). A newer one opens
     * UpGradeActivity; else, when showToast is set, the is_latest_version toast shows.
     */
    public static void checkUpdate(Context context, boolean showToast) {
        String deviceName = (String) PreferencesUtil.get(context, "device_name", "");
        String serviceVersion = (String) PreferencesUtil.get(context, "firmware_version", "0");
        String currentVersion = deviceName.replace(context.getString(R.string.app_name), "").replace("-V", "");
        if (currentVersion.isEmpty()) {
            currentVersion = "0";
        }
        if (compareVersion(serviceVersion, currentVersion) > 0) {
            UpGradeActivity.actStart(context, serviceVersion, currentVersion);
        } else if (showToast) {
            ToastUtil.showToast(context, context.getString(R.string.is_latest_version));
        }
    }
}
