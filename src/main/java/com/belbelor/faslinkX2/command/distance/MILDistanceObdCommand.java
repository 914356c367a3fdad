package com.belbelor.faslinkX2.command.distance;

import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * Mode 01 PID 21: kilometres driven with the check engine light on, A*256+B.
 */
public class MILDistanceObdCommand extends ObdCommand {
    private int mKm = -1;

    public MILDistanceObdCommand() {
        this("0121", "Distance traveled with MIL on");
    }

    /**
     * Another distance PID read the same way.
     */
    protected MILDistanceObdCommand(String command, String name) {
        super(command, name, "km");
    }

    @Override
    protected void parse() {
        mKm = getWord(mRawData, "4" + getCommand().substring(1));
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
