package com.belbelor.faslinkX2.command.protocol;

import com.belbelor.faslinkX2.command.common.ObdCommand;

import java.util.Arrays;

/**
 * Resets the adapter (ATZ), then turns echo, linefeeds and headers off, so that each reply is just
 * the vehicle's answer.
 */
public class ObdResetCommand extends ObdCommand {

    public ObdResetCommand() {
        super(Arrays.asList("ATZ", "ATE0", "ATL0", "ATH0"), "Reset adapter");
    }

    /**
     * The adapter's answer to ATZ, its name and version.
     */
    @Override
    public String getFormattedResult() {
        return mResultList.isEmpty() || mResultList.get(0).isEmpty() ? NO_DATA : mResultList.get(0);
    }
}
