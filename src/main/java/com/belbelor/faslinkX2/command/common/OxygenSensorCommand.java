package com.belbelor.faslinkX2.command.common;

import com.belbelor.faslinkX2.Bean.Mode6Bean;

import java.util.Locale;

/**
 * One mode 05 oxygen sensor test of a non-CAN vehicle: "05" + TID + sensor number, e.g. "050101",
 * answered 45 TID sensor, then the value, the minimum and the maximum (one byte each). Test ids
 * 01-04, 07 and 08 are voltages (0.005 V a bit), 05, 06, 09 and 0A times (0.004 s a bit); the
 * others are given as sent.
 */
public class OxygenSensorCommand extends ObdCommand {
    private Mode6Bean mBean;

    public OxygenSensorCommand(String cmd) {
        super(cmd, "Oxygen sensor test result", "");
    }

    @Override
    protected void parse() {
        int[] data = getData(mRawData, "4" + getCommand().substring(1));
        if (data == null || data.length < 3) {
            mBean = null;
            return;
        }
        int tid = Integer.parseInt(getCommand().substring(2, 4), 16);
        double scale = 1;
        String unit = "";
        if (tid >= 1 && tid <= 0x0A) {
            boolean time = tid == 5 || tid == 6 || tid >= 9;
            scale = time ? 0.004 : 0.005;
            unit = time ? "s" : "V";
        }
        mBean = new Mode6Bean(getCommand().substring(2, 4), Mode6Command.getTidName(tid),
                format(data[1], scale), format(data[0], scale), format(data[2], scale), unit);
    }

    private static String format(int raw, double scale) {
        return scale == 1 ? String.valueOf(raw) : String.format(Locale.US, "%.3f", raw * scale);
    }

    /**
     * The test's result, or null when the vehicle does not answer.
     */
    public Mode6Bean getMode6Bean() {
        return mBean;
    }

    /**
     * The value, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return mBean == null ? NO_DATA : mBean.getValue();
    }
}
