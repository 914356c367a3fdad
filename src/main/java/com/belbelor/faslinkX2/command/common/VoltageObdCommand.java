package com.belbelor.faslinkX2.command.common;

/**
 * ATRV: the voltage at the adapter's OBD socket, i.e. the battery's, as the adapter prints it,
 * e.g. "12.6V".
 */
public class VoltageObdCommand extends ObdCommand {
    private String mVoltage = NO_DATA;

    public VoltageObdCommand() {
        super("ATRV", "Battery voltage", "V");
    }

    @Override
    protected void parse() {
        mVoltage = NO_DATA;
        for (String line : mRawData.split("[\r\n]+")) {
            if (line.trim().matches("\\d+(\\.\\d+)?V")) {
                mVoltage = line.trim();
            }
        }
    }

    @Override
    public String getFormattedResult() {
        return mVoltage;
    }
}
