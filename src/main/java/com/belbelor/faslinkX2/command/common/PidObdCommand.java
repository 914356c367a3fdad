package com.belbelor.faslinkX2.command.common;

import java.util.Arrays;

/**
 * Mode 01 PIDs 00, 20, 40, 60 and 80: which PIDs the vehicle supports. Each bitmap is kept as 32
 * characters '0'/'1'; character i stands for PID base + 1 + i (so "0C" is character 11 of 0100).
 * When several control units answer, a PID counts if any of them supports it; a bitmap without an
 * answer is all '0'.
 */
public class PidObdCommand extends ObdCommand {
    private static final String[] CMDS = {"0100", "0120", "0140", "0160", "0180"};
    private final String[] mPids = new String[CMDS.length];

    public PidObdCommand() {
        super(Arrays.asList(CMDS), "Supported PIDs");
        parse();
    }

    @Override
    protected void parse() {
        for (int i = 0; i < CMDS.length; i++) {
            long bits = 0;
            if (i < mResultList.size()) {
                String header = "41" + CMDS[i].substring(2);
                for (String message : getMessages(mResultList.get(i))) {
                    if (message.startsWith(header) && message.length() >= header.length() + 8) {
                        bits |= Long.parseLong(message.substring(header.length(), header.length() + 8), 16);
                    }
                }
            }
            String binary = Long.toBinaryString(bits | 1L << 32);
            mPids[i] = binary.substring(1);
        }
    }

    public String getPid0100() {
        return mPids[0];
    }

    public String getPid0120() {
        return mPids[1];
    }

    public String getPid0140() {
        return mPids[2];
    }

    public String getPid0160() {
        return mPids[3];
    }

    public String getPid0180() {
        return mPids[4];
    }

    @Override
    public String getFormattedResult() {
        return String.join(" ", mPids);
    }
}
