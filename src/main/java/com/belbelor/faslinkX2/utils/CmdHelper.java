package com.belbelor.faslinkX2.utils;

import android.content.Context;

import com.belbelor.faslinkX2.Bean.CmdBean;
import com.belbelor.faslinkX2.R;
import com.belbelor.faslinkX2.command.common.Mode6Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Names the test requests of the Mode 6 and O2 sensor screens.
 */
public class CmdHelper {

    /**
     * Mode 06 requests ("06" + id) with the monitor's name (string "mid_" + id); an id without
     * one is named "Monitor " + id.
     */
    public static List<CmdBean> getCmdBeanList(Context context, List<String> cmds) {
        List<CmdBean> list = new ArrayList<>();
        for (String cmd : cmds) {
            String id = cmd.substring(2, 4);
            int resId = ResUtil.getResId("mid_" + id.toLowerCase(Locale.US), R.string.class);
            list.add(new CmdBean(cmd, resId == -1 ? context.getString(R.string.mid_unknown, id) : context.getString(resId)));
        }
        return list;
    }

    /**
     * Mode 05 requests ("05" + TID + sensor) named by their sensor and test, e.g.
     * "Bank 1 – Sensor 1: Rich to lean sensor threshold voltage".
     */
    public static List<CmdBean> getCmdBeanList1(Context context, List<String> cmds) {
        List<CmdBean> list = new ArrayList<>();
        for (String cmd : cmds) {
            list.add(new CmdBean(cmd, getNameBySensorId(cmd.substring(4, 6)) + ": "
                    + Mode6Command.getTidName(Integer.parseInt(cmd.substring(2, 4), 16))));
        }
        return list;
    }

    /**
     * An oxygen sensor by its number, four to a bank as PID 13 and the Mode 6 monitors count
     * them: "01" is "Bank 1 – Sensor 1", "05" "Bank 2 – Sensor 1".
     */
    public static String getNameBySensorId(String id) {
        int n = Integer.parseInt(id, 16) - 1;
        return "Bank " + (n / 4 + 1) + " – Sensor " + (n % 4 + 1);
    }
}
