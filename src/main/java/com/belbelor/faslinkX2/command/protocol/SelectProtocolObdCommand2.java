package com.belbelor.faslinkX2.command.protocol;

import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * ATSPn with the protocol's number given as a hex digit ("1" to "c").
 */
public class SelectProtocolObdCommand2 extends ObdCommand {

    public SelectProtocolObdCommand2(String protocol) {
        super("ATSP" + protocol, "Select protocol " + protocol, "");
    }

    @Override
    public String getFormattedResult() {
        return mRawData.isEmpty() ? NO_DATA : mRawData;
    }
}
