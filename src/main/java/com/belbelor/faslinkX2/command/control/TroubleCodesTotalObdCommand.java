package com.belbelor.faslinkX2.command.control;

import com.belbelor.faslinkX2.command.common.ObdCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The trouble codes of modes 03 (confirmed), 07 (pending) and 0A (permanent), one reply each. Each
 * answer line is 43/47/4A, on CAN a count byte, then two bytes per code (0000 is padding): the
 * first two bits give the letter (00 P, 01 C, 10 B, 11 U), the other 14 bits its four digits.
 */
public class TroubleCodesTotalObdCommand extends ObdCommand {
    private static final String[] HEADERS = {"43", "47", "4A"};
    private static final char[] LETTERS = {'P', 'C', 'B', 'U'};

    private int mProtocolType;
    private final List<List<String>> mCodes = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private boolean mAnswered;

    public TroubleCodesTotalObdCommand() {
        super(Arrays.asList("03", "07", "0A"), "Trouble codes");
    }

    /**
     * 0 not known, 1 not CAN, 2 CAN (ISO 15765).
     */
    public void setProtocolType(int protocolType) {
        mProtocolType = protocolType;
    }

    @Override
    protected void parse() {
        mAnswered = false;
        for (int i = 0; i < HEADERS.length; i++) {
            List<String> codes = mCodes.get(i);
            codes.clear();
            if (i >= mResultList.size()) continue;
            for (String message : getMessages(mResultList.get(i))) {
                if (!message.startsWith(HEADERS[i])) continue;
                mAnswered = true;
                // With CAN the byte after the mode is the number of codes.
                for (int at = mProtocolType == 2 ? 4 : 2; at + 4 <= message.length(); at += 4) {
                    int value = Integer.parseInt(message.substring(at, at + 4), 16);
                    if (value != 0) {
                        codes.add(LETTERS[value >> 14] + String.format(Locale.US, "%04X", value & 0x3FFF));
                    }
                }
            }
        }
    }

    public List<String> getCodes() {
        return mCodes.get(0);
    }

    public List<String> getPendingCodes() {
        return mCodes.get(1);
    }

    public List<String> getPermanentCodes() {
        return mCodes.get(2);
    }

    /**
     * The confirmed, pending and permanent codes, or "NODATA" when no mode was answered.
     */
    @Override
    public String getFormattedResult() {
        return mAnswered ? mCodes.toString() : NO_DATA;
    }
}
