package com.belbelor.faslinkX2.command.common;

/**
 * The mode 06 tests (TIDs) a non-CAN vehicle has: the same eight requests and bitmaps as
 * PidObdCommand1, where an id is a test id rather than a monitor.
 */
public class PidObdCommand3 extends PidObdCommand1 {

    public PidObdCommand3() {
        super("Supported on-board test IDs");
    }
}
