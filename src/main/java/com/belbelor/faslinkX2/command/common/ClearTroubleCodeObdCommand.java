package com.belbelor.faslinkX2.command.common;

/**
 * Mode 04: clears the trouble codes and turns the check engine light off; the vehicle answers 44.
 */
public class ClearTroubleCodeObdCommand extends ObdCommand {

    public ClearTroubleCodeObdCommand() {
        super("04", "Clear trouble codes", "");
    }

    /**
     * "44" once the vehicle confirmed, else "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return getData(mRawData, "44") == null ? NO_DATA : "44";
    }
}
