package com.belbelor.faslinkX2.command.common;

import java.util.Arrays;

/**
 * The mode 06 monitors (OBDMIDs) a CAN vehicle has tests for: 0600, 0620, ..., 06E0, each answered
 * 46 xx A B C D. Each getter gives its bitmap as 32 '0'/'1' characters, character i for id
 * xx + i + 1 (the last one says the next bitmap is there), or "NODATA".
 */
public class PidObdCommand1 extends ObdCommand {
    private static final String[] BASES = {"00", "20", "40", "60", "80", "A0", "C0", "E0"};
    private final String[] mBitmaps = new String[BASES.length];

    public PidObdCommand1() {
        this("Supported on-board monitors");
    }

    PidObdCommand1(String name) {
        super(Arrays.asList("0600", "0620", "0640", "0660", "0680", "06A0", "06C0", "06E0"), name);
        Arrays.fill(mBitmaps, NO_DATA);
    }

    @Override
    protected void parse() {
        for (int i = 0; i < BASES.length; i++) {
            mBitmaps[i] = i < mResultList.size() ? PIDsSupportObdCommand.bitmap(mResultList.get(i), "46" + BASES[i]) : NO_DATA;
        }
    }

    public String getPid0600() {
        return mBitmaps[0];
    }

    public String getPid0620() {
        return mBitmaps[1];
    }

    public String getPid0640() {
        return mBitmaps[2];
    }

    public String getPid0660() {
        return mBitmaps[3];
    }

    public String getPid0680() {
        return mBitmaps[4];
    }

    public String getPid06A0() {
        return mBitmaps[5];
    }

    public String getPid06C0() {
        return mBitmaps[6];
    }

    public String getPid06E0() {
        return mBitmaps[7];
    }

    /**
     * The first bitmap, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return mBitmaps[0];
    }
}
