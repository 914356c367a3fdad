package com.belbelor.faslinkX2.command.common;

import com.belbelor.faslinkX2.Bean.Mode6Bean2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The results of one test of a non-CAN vehicle: "06" + TID, e.g. "0601", answered by one line per
 * component tested: 46 TID CID, the value and one limit (two bytes each). Bit 7 of CID set: the
 * limit is a minimum, else a maximum; bits 0-6 name the component. The values are given as sent.
 */
public class Mode6Command2 extends ObdCommand {
    private static final String NONE = "--";
    private final List<Mode6Bean2> mList = new ArrayList<>();

    public Mode6Command2(String cmd) {
        super(cmd, "On-board test results", "");
    }

    @Override
    protected void parse() {
        mList.clear();
        String header = "46" + getCommand().substring(2);
        int tid = Integer.parseInt(getCommand().substring(2), 16);
        for (String message : getMessages(mRawData)) {
            int[] data = message.startsWith(header) ? getData(message, header) : null;
            if (data == null || data.length < 5) {
                continue;
            }
            String value = String.valueOf(data[1] << 8 | data[2]);
            String limit = String.valueOf(data[3] << 8 | data[4]);
            boolean isMin = (data[0] & 0x80) != 0;
            mList.add(new Mode6Bean2(String.format(Locale.US, "%02X", data[0] & 0x7F), getCommand().substring(2),
                    Mode6Command.getTidName(tid), isMin ? limit : NONE, value, isMin ? NONE : limit, ""));
        }
    }

    /**
     * The results in reply order; empty when the vehicle does not answer.
     */
    public List<Mode6Bean2> getMode6BeanList() {
        return mList;
    }

    /**
     * The number of results, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return mList.isEmpty() ? NO_DATA : String.valueOf(mList.size());
    }
}
