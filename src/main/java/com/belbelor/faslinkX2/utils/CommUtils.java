package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

/**
 * Helpers shared by the screens: shared-file URIs, event log lines, hex text, the device's address.
 */
public class CommUtils {

    /**
     * A content URI that other apps may read, for a file under the app's external folder.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Records an app event and its parameters (may be null) in the log.
     */
    public static void logEvent(String event, Map<String, String> params) {
        LogUtil.i("event", event + (params == null ? "" : " " + params));
    }

    /**
     * The hex digits of the text's bytes, two per byte.
     */
    public static String toHexString(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or "0.0.0.0".
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return "0.0.0.0";
    }
}
