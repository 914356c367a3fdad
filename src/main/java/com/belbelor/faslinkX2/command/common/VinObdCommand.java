package com.belbelor.faslinkX2.command.common;

/**
 * Mode 09 PID 02: the vehicle identification number.
 */
public class VinObdCommand extends ObdCommand {
    private String mVin = NO_DATA;

    public VinObdCommand() {
        super("0902", "Vehicle Identification Number (VIN)", "");
    }

    @Override
    protected void parse() {
        mVin = parseVin(mRawData);
    }

    /**
     * The VIN's characters from every "4902" message: on CAN one message of 49 02 01 and 17
     * bytes, on the other protocols five messages 49 02 <n> of four bytes, the first one padded
     * with zeros. "NODATA" when there is none.
     */
    static String parseVin(String reply) {
        StringBuilder vin = new StringBuilder();
        for (String message : getMessages(reply)) {
            if (message.startsWith("4902")) {
                for (int i = 6; i + 2 <= message.length(); i += 2) {
                    char c = (char) Integer.parseInt(message.substring(i, i + 2), 16);
                    if (Character.isLetterOrDigit(c)) {
                        vin.append(c);
                    }
                }
            }
        }
        return vin.length() == 0 ? NO_DATA : vin.toString();
    }

    @Override
    public String getFormattedResult() {
        return mVin;
    }
}
