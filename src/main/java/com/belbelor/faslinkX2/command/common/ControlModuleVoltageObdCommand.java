package com.belbelor.faslinkX2.command.common;

/**
 * Mode 01 PID 42: the control module's supply voltage, (A*256+B)/1000 V. The result is the bare
 * number, e.g. "12.6".
 */
public class ControlModuleVoltageObdCommand extends ObdCommand {
    private int mMillivolts = -1;

    public ControlModuleVoltageObdCommand() {
        super("0142", "Control module voltage", "V");
    }

    @Override
    protected void parse() {
        mMillivolts = getWord(mRawData, "4142");
    }

    @Override
    public String getFormattedResult() {
        return mMillivolts < 0 ? NO_DATA : String.valueOf(mMillivolts / 1000.0);
    }
}
