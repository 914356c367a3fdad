/*
 * Builds the adapter command "ATSP" followed by the protocol's character, e.g. AUTO gives "ATSP0",
 * and reports the adapter's reply as it came, or NODATA when empty.
 */
package com.belbelor.faslinkX2.command.protocol;

import com.belbelor.faslinkX2.command.common.ObdCommand;
import com.belbelor.faslinkX2.command.utils.ObdProtocols;

/**
 * ATSPn: the protocol the adapter talks to the vehicle.
 */
public class SelectProtocolObdCommand extends ObdCommand {

    public SelectProtocolObdCommand(ObdProtocols protocol) {
        super("ATSP" + protocol.getValue(), "Select protocol " + protocol.name(), "");
    }

    @Override
    public String getFormattedResult() {
        return mRawData.isEmpty() ? NO_DATA : mRawData;
    }
}
