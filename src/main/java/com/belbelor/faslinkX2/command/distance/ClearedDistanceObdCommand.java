package com.belbelor.faslinkX2.command.distance;

/**
 * Mode 01 PID 31: kilometres driven since the trouble codes were cleared, A*256+B.
 */
public class ClearedDistanceObdCommand extends MILDistanceObdCommand {

    public ClearedDistanceObdCommand() {
        super("0131", "Distance traveled since codes cleared");
    }
}
