package com.belbelor.faslinkX2.command.distance;

import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * Mode 01 PID 31: kilometres driven since the trouble codes were cleared, A*256+B.
 */
public class ClearedDistanceObdCommand extends ObdCommand {
    private int mKm = -1;

    public ClearedDistanceObdCommand() {
        super("0131", "Distance traveled since codes cleared", "km");
    }

    @Override
    protected void parse() {
        mKm = getWord(mRawData, "4131");
    }

    /**
     * The distance in km (metric) or in miles, or "NODATA".
     */
    public String getDistance(boolean metric) {
        return mKm < 0 ? NO_DATA : formatDistance(mKm, metric);
    }

    @Override
    public String getFormattedResult() {
        return getDistance(true);
    }
}
