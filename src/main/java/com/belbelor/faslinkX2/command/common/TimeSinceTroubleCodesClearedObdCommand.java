package com.belbelor.faslinkX2.command.common;

/**
 * Mode 01 PID 4E: minutes since the trouble codes were cleared, A*256+B.
 */
public class TimeSinceTroubleCodesClearedObdCommand extends ObdCommand {
    private int mMinutes = -1;

    public TimeSinceTroubleCodesClearedObdCommand() {
        super("014E", "Time since trouble codes cleared", "min");
    }

    @Override
    protected void parse() {
        mMinutes = getWord(mRawData, "414E");
    }

    /**
     * The time as "h:mm:ss", or "NODATA".
     */
    public String getTime() {
        return getFormattedResult();
    }

    @Override
    public String getFormattedResult() {
        return mMinutes < 0 ? NO_DATA : formatTime(mMinutes * 60);
    }
}
