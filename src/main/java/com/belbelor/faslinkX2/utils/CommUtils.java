package com.belbelor.faslinkX2.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belbelor.faslinkX2.Bean.UnitBean;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

/**
 * Helpers shared by the screens: shared-file URIs, event log lines, hex text, the device's address,
 * supported PIDs, units.
 */
public class CommUtils {
    /**
     * The units that have an imperial form: unitChoose n (from 1) shows UNITS[n - 1][0] as
     * UNITS[n - 1][1], value * FACTORS[n - 1][0] + FACTORS[n - 1][1]. unitChoose 0 is metric.
     */
    private static final String[][] UNITS = {{"km/h", "mph"}, {"°C", "°F"}, {"kPa", "psi"}, {"km", "mi"},
            {"g/s", "lb/min"}};
    private static final double[][] FACTORS = {{0.621371, 0}, {1.8, 32}, {0.145038, 0}, {0.621371, 0},
            {0.132277, 0}};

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

    /**
     * Whether the vehicle supports the PID (hex, e.g. "0C"): its character in the bitmaps of
     * PidObdCommand (pids[0] is 0100: PIDs 01-20, pids[1] is 0120 ...) is '1'. Null pids: nothing
     * known yet.
     */
    public static boolean isSupport(String[] pids, String pid) {
        if (pids == null || pid == null) {
            return false;
        }
        int n = Integer.parseInt(pid, 16) - 1;
        if (n < 0 || n / 32 >= pids.length || pids[n / 32] == null) {
            return false;
        }
        return pids[n / 32].charAt(n % 32) == '1';
    }

    /**
     * False for an imperial unit (one that CmdInfo.unit holds once imperial was chosen), true for
     * the others.
     */
    public static boolean isMetric(String unit) {
        for (String[] units : UNITS) {
            if (units[1].equals(unit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The unitChoose that shows this metric unit in imperial, or 0 when it has no imperial form.
     */
    public static int getUnitChoose(String unit) {
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i][0].equals(unit)) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The unit of unitChoose (1 to 5) that metric values are shown in: the metric one as it is, with
     * metricDecimal places, or the imperial one, converted, with imperialDecimal places. A null or
     * -1 decimal count means not customised (at most two places).
     */
    public static UnitBean getUnit(int unitChoose, boolean metric, Integer metricDecimal, Integer imperialDecimal) {
        String[] units = UNITS[unitChoose - 1];
        if (metric) {
            return new UnitBean(units[0], 1, 0, metricDecimal);
        }
        double[] factors = FACTORS[unitChoose - 1];
        return new UnitBean(units[1], factors[0], factors[1], imperialDecimal);
    }
}
