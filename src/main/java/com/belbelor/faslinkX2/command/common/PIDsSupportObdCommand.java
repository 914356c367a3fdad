package com.belbelor.faslinkX2.command.common;

/**
 * Which mode 05 tests (TIDs) an oxygen sensor has: "05" + TID base ("00", "20", ..., "E0") +
 * sensor number, e.g. "050001", answered 45 00 01 A B C D. The result is the bitmap as 32 '0'/'1'
 * characters, the first one for TID base + 1, or "NODATA".
 */
public class PIDsSupportObdCommand extends ObdCommand {
    private String mBitmap = NO_DATA;

    public PIDsSupportObdCommand(String cmd) {
        super(cmd, "Supported test IDs", "");
    }

    @Override
    protected void parse() {
        mBitmap = bitmap(mRawData, "4" + getCommand().substring(1));
    }

    /**
     * The four bytes after the header as 32 '0'/'1' characters, most significant bit first, or
     * "NODATA" without them.
     */
    static String bitmap(String reply, String header) {
        int[] data = getData(reply, header);
        if (data == null || data.length < 4) {
            return NO_DATA;
        }
        long bits = (long) data[0] << 24 | data[1] << 16 | data[2] << 8 | data[3];
        return Long.toBinaryString(bits | 1L << 32).substring(1);
    }

    @Override
    public String getFormattedResult() {
        return mBitmap;
    }
}
