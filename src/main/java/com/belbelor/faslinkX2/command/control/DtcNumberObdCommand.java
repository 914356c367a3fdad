package com.belbelor.faslinkX2.command.control;

import com.belbelor.faslinkX2.Bean.ImBean;
import com.belbelor.faslinkX2.command.common.ObdCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode 01 PID 01, monitor status since the codes were cleared: 41 01 A B C D. A: bit 7 the check
 * engine light, bits 0-6 the number of confirmed codes. B: bits 0-2 the continuous monitors
 * supported, bits 4-6 the same ones incomplete, bit 3 set for a compression (diesel) engine.
 * C: the non-continuous monitors supported, D: the same ones incomplete.
 */
public class DtcNumberObdCommand extends ObdCommand {
    private static final String[] CONTINUOUS = {"Misfire", "Fuel System", "Comprehensive Component"};
    private static final String[] SPARK = {"Catalyst", "Heated Catalyst", "Evaporative System",
            "Secondary Air System", "A/C Refrigerant", "Oxygen Sensor", "Oxygen Sensor Heater", "EGR System"};
    // Bits 2 and 4 are reserved for a compression engine.
    private static final String[] COMPRESSION = {"NMHC Catalyst", "NOx/SCR Monitor", null,
            "Boost Pressure", null, "Exhaust Gas Sensor", "PM Filter", "EGR/VVT System"};

    private int[] mData;
    private final List<ImBean> mList = new ArrayList<>();
    private boolean mReady;

    public DtcNumberObdCommand() {
        super("0101", "Monitor status since DTCs cleared", "");
    }

    @Override
    protected void parse() {
        int[] data = getData(mRawData, "4101");
        mData = data != null && data.length >= 4 ? data : null;
        mList.clear();
        mReady = mData != null;
        if (mData == null) {
            return;
        }
        mList.add(new ImBean("Continuous Monitors", -1));
        for (int i = 0; i < CONTINUOUS.length; i++) {
            addMonitor(CONTINUOUS[i], mData[1] >> i, mData[1] >> (i + 4));
        }
        mList.add(new ImBean("Non-Continuous Monitors", -1));
        String[] names = (mData[1] & 0x08) == 0 ? SPARK : COMPRESSION;
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                addMonitor(names[i], mData[2] >> i, mData[3] >> i);
            }
        }
    }

    private void addMonitor(String name, int supported, int incomplete) {
        if ((supported & 1) == 0) {
            mList.add(new ImBean(name, 2));
        } else if ((incomplete & 1) == 0) {
            mList.add(new ImBean(name, 1));
        } else {
            mList.add(new ImBean(name, 0));
            mReady = false;
        }
    }

    public boolean getMilOn() {
        return mData != null && (mData[0] & 0x80) != 0;
    }

    /**
     * True when every monitor the vehicle supports has completed.
     */
    public boolean isSmogReady() {
        return mReady;
    }

    /**
     * The monitors under two titles; empty without an answer.
     */
    public List<ImBean> getList() {
        return mList;
    }

    /**
     * The number of confirmed trouble codes, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return mData == null ? NO_DATA : String.valueOf(mData[0] & 0x7F);
    }
}
