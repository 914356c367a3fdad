package com.belbelor.faslinkX2.Bean;

/**
 * A test request to send (e.g. "0601" or "050101") and the name of what it tests.
 */
public class CmdBean {
    private final String cmd;
    private final String name;

    public CmdBean(String cmd, String name) {
        this.cmd = cmd;
        this.name = name;
    }

    public String getCmd() {
        return cmd;
    }

    public String getName() {
        return name;
    }
}
