package com.belbelor.faslinkX2.command.common;

/**
 * Mode 01 PID 4D: minutes run with the check engine light on, A*256+B.
 */
public class TimeWithMILOnObdCommand extends ObdCommand {
    private int mMinutes = -1;

    public TimeWithMILOnObdCommand() {
        this("014D", "Time run with MIL on");
    }

    /**
     * Another minutes PID read the same way.
     */
    protected TimeWithMILOnObdCommand(String command, String name) {
        super(command, name, "min");
    }

    @Override
    protected void parse() {
        mMinutes = getWord(mRawData, "4" + getCommand().substring(1));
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
