package com.belbelor.faslinkX2.command.common;

/**
 * Any command given as text; its result is the reply as it came.
 */
public class MyCommand extends ObdCommand {

    public MyCommand(String command) {
        super(command, command, "");
    }

    @Override
    public String getFormattedResult() {
        return mRawData.isEmpty() ? NO_DATA : mRawData;
    }
}
