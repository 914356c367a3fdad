package com.belbelor.faslinkX2.command.utils;

import com.belbelor.faslinkX2.command.common.FreezeFrameObdCommand;
import com.belbelor.faslinkX2.command.common.ObdCommand;

/**
 * Finds the command for a request the screens name.
 */
public class ObdUtil {

    /**
     * The freeze frame's commands: "0102" (the code that stored it), then "02" + PID + "00" for
     * each PID, a letter after it (V, P, A) picking one of the PID's values.
     */
    public static ObdCommand getObdCommandByCmd2(String cmd) {
        return new FreezeFrameObdCommand(cmd);
    }
}
