package com.belbelor.faslinkX2.command.engine;

import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * Mode 01 PID 1F: seconds since the engine started, A*256+B.
 */
public class EngineRuntimeObdCommand extends ObdCommand {
    private int mSeconds = -1;

    public EngineRuntimeObdCommand() {
        super("011F", "Run time since engine start", "s");
    }

    @Override
    protected void parse() {
        mSeconds = getWord(mRawData, "411F");
    }

    /**
     * The time as "h:mm:ss", or "NODATA".
     */
    public String getTime() {
        return getFormattedResult();
    }

    @Override
    public String getFormattedResult() {
        return mSeconds < 0 ? NO_DATA : formatTime(mSeconds);
    }
}
