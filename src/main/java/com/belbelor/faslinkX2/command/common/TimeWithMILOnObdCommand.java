package com.belbelor.faslinkX2.command.common;

/**
 * Mode 01 PID 4D: minutes run with the check engine light on, A*256+B.
 */
public class TimeWithMILOnObdCommand extends ObdCommand {
    private int mMinutes = -1;

    public TimeWithMILOnObdCommand() {
        super("014D", "Time run with MIL on", "min");
    }

    @Override
    protected void parse() {
        mMinutes = getWord(mRawData, "414D");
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
