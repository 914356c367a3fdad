package com.belbelor.faslinkX2.command.common;

/**
 * Mode 01 PID 4E: minutes since the trouble codes were cleared, A*256+B.
 */
public class TimeSinceTroubleCodesClearedObdCommand extends TimeWithMILOnObdCommand {

    public TimeSinceTroubleCodesClearedObdCommand() {
        super("014E", "Time since trouble codes cleared");
    }
}
