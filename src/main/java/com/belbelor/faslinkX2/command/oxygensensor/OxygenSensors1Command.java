package com.belbelor.faslinkX2.command.oxygensensor;

import com.belbelor.faslinkX2.command.common.ObdCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Mode 01 PID 13, the oxygen sensors present in two banks of four: 41 13 A, bit i set for sensor
 * i + 1 (bits 0-3 bank 1 sensors 1-4, bits 4-7 bank 2). The sensors' numbers are what mode 05
 * requests end with ("01" to "08").
 */
public class OxygenSensors1Command extends ObdCommand {
    private final List<String> mIds = new ArrayList<>();

    public OxygenSensors1Command() {
        this("0113", "Oxygen sensors present (2 banks)");
    }

    protected OxygenSensors1Command(String command, String name) {
        super(command, name, "");
    }

    @Override
    protected void parse() {
        mIds.clear();
        int[] data = getData(mRawData, "41" + getCommand().substring(2));
        if (data != null && data.length > 0) {
            for (int i = 0; i < 8; i++) {
                if ((data[0] >> i & 1) == 1) {
                    mIds.add(String.format(Locale.US, "%02X", i + 1));
                }
            }
        }
    }

    /**
     * The sensors' numbers as two hex digits; empty when the vehicle does not answer.
     */
    public List<String> getSupportIds() {
        return mIds;
    }

    @Override
    public String getFormattedResult() {
        return mIds.isEmpty() ? NO_DATA : String.join(",", mIds);
    }
}
