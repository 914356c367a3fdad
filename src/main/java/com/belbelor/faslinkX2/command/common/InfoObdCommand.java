package com.belbelor.faslinkX2.command.common;

import java.util.Arrays;

/**
 * The protocol the adapter talks to the vehicle (ATDP) and the vehicle's VIN (0902).
 */
public class InfoObdCommand extends ObdCommand {
    private String mProtocol = "";
    private String mVin = NO_DATA;

    public InfoObdCommand() {
        super(Arrays.asList("ATDP", "0902"), "Vehicle information");
    }

    @Override
    protected void parse() {
        mProtocol = mResultList.size() > 0 ? mResultList.get(0).split("[\r\n]")[0].trim() : "";
        mVin = mResultList.size() > 1 ? VinObdCommand.parseVin(mResultList.get(1)) : NO_DATA;
    }

    /**
     * The protocol's description as the adapter gives it (without spaces), e.g.
     * "AUTO,ISO15765-4(CAN11/500)".
     */
    public String getProtocol() {
        return mProtocol;
    }

    public String getVin() {
        return mVin;
    }

    @Override
    public String getFormattedResult() {
        return mProtocol.isEmpty() ? NO_DATA : mProtocol + " " + mVin;
    }
}
