package com.belbelor.faslinkX2.command.utils;

import com.belbelor.faslinkX2.command.common.PidValueObdCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * Finds the command for a request the screens name.
 */
public class ObdUtil {
    /**
     * The live-data items of res/raw/cmd_info.json by id, as mode-01 tokens (see PidValueObdCommand).
     */
    private static final String[] LIVE_TOKENS = {null, "010C", "010D", "0105", "010F", "0104", "0111", null, "0114V", "0114P"};

    /**
     * The mode-01 command of a live-data item (CmdInfo id).
     */
    public static ObdCommand getObdCommandById(int id) {
        return new PidValueObdCommand(LIVE_TOKENS[id]);
    }

    /**
     * The freeze frame's commands: "0102" (the code that stored it), then "02" + PID + "00" for
     * each PID, a letter after it (V, P, A) picking one of the PID's values.
     */
    public static ObdCommand getObdCommandByCmd2(String cmd) {
        return new PidValueObdCommand(cmd);
    }
}
