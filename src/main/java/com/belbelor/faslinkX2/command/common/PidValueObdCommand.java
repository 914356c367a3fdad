/*
 * Turns one PID request token into a request and a key, then reads the adapter's reply into a
 * formatted value. The constructor splits the token: the request part (mode, PID and, for mode 02,
 * the frame number) is what is sent, and the key (the PID plus any letter) selects a formula and a
 * name from the static tables. parse() runs on each setRawData, takes the bytes after the mode 01
 * or mode 02 answer header, and leaves mResult holding the scaled text or "NODATA". PID 02 is
 * handled separately because its bytes are a trouble code, not a measurement.
 */
package com.belbelor.faslinkX2.command.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One PID's value: live from mode 01 ("01" + PID) or from the freeze frame, the PIDs the vehicle
 * stored when it set a trouble code. The freeze frame's tokens are "0102" (mode 01 PID 02, 41 02 A B:
 * the code that stored the frame, "NODATA" for none) and "02" + PID + "00" (mode 02, frame 0: 42 PID
 * 00 and the PID's bytes as mode 01 gives them). A letter after the token picks one of the PID's
 * values: V a sensor's voltage, P its short term fuel trim, A its current; PIDs 24-2B and 34-3B
 * without a letter give the equivalence ratio. Values are scaled by the PID's standard formula
 * (SAE J1979).
 */
public class PidValueObdCommand extends ObdCommand {
    /**
     * PID + letter: {first byte, bytes (negative: signed), scale, offset, decimals}; names and units.
     */
    private static final Map<String, double[]> FORMULAS = new HashMap<>();
    /**
     * Key to {name, unit}, filled by def() alongside FORMULAS so both maps share the same keys.
     */
    private static final Map<String, String[]> NAMES = new HashMap<>();

    static {
        def("04", "Calculated Engine Load", "%", 0, 1, 100 / 255.0, 0, 1);
        def("05", "Engine Coolant Temperature", "°C", 0, 1, 1, -40, 0);
        String[] trims = {"Short Term Fuel Trim - Bank 1", "Long Term Fuel Trim - Bank 1",
                "Short Term Fuel Trim - Bank 2", "Long Term Fuel Trim - Bank 2"};
        // Keys 06 to 09 cover the four trims; raw 128 gives 128*100/128-100 = 0.0%.
        for (int i = 0; i < 4; i++) {
            def(hex(0x06 + i), trims[i], "%", 0, 1, 100 / 128.0, -100, 1);
        }
        def("0A", "Fuel Pressure", "kPa", 0, 1, 3, 0, 0);
        def("0B", "Intake Manifold Absolute Pressure", "kPa", 0, 1, 1, 0, 0);
        def("0C", "Engine RPM", "rpm", 0, 2, 0.25, 0, 0);
        def("0D", "Vehicle Speed", "km/h", 0, 1, 1, 0, 0);
        def("0E", "Timing Advance", "°", 0, 1, 0.5, -64, 1);
        def("0F", "Intake Air Temperature", "°C", 0, 1, 1, -40, 0);
        def("10", "MAF Air Flow Rate", "g/s", 0, 2, 0.01, 0, 2);
        def("11", "Throttle Position", "%", 0, 1, 100 / 255.0, 0, 1);
        // Gives keys 14-1B with V and P, 24-2B plain and with V, and 34-3B plain and with A; i = 5
        // is "Bank 2 Sensor 2" and key 19.
        for (int i = 0; i < 8; i++) {
            String sensor = "Bank " + (i / 4 + 1) + " Sensor " + (i % 4 + 1);
            def(hex(0x14 + i) + "V", "O2 Sensor Voltage " + sensor, "V", 0, 1, 0.005, 0, 3);
            // The trim is the sensor's second byte (from 1), after the voltage byte.
            def(hex(0x14 + i) + "P", "O2 Sensor Short Term Fuel Trim " + sensor, "%", 1, 1, 100 / 128.0, -100, 1);
            def(hex(0x24 + i), "O2 Sensor " + (i + 1) + " Equivalence Ratio", "", 0, 2, 2 / 65536.0, 0, 3);
            def(hex(0x24 + i) + "V", "O2 Sensor " + (i + 1) + " Voltage", "V", 2, 2, 8 / 65536.0, 0, 3);
            def(hex(0x34 + i), "O2 Sensor " + (i + 1) + " Equivalence Ratio", "", 0, 2, 2 / 65536.0, 0, 3);
            // The current is bytes C and D; 0x8000 gives 32768/256-128 = 0.00 mA.
            def(hex(0x34 + i) + "A", "O2 Sensor " + (i + 1) + " Current", "mA", 2, 2, 1 / 256.0, -128, 2);
        }
        def("1F", "Run Time Since Engine Start", "s", 0, 2, 1, 0, 0);
        def("21", "Distance Traveled with MIL On", "km", 0, 2, 1, 0, 0);
        def("22", "Fuel Rail Pressure (relative to vacuum)", "kPa", 0, 2, 0.079, 0, 1);
        def("23", "Fuel Rail Gauge Pressure", "kPa", 0, 2, 10, 0, 0);
        def("2C", "Commanded EGR", "%", 0, 1, 100 / 255.0, 0, 1);
        def("2D", "EGR Error", "%", 0, 1, 100 / 128.0, -100, 1);
        def("2E", "Commanded Evaporative Purge", "%", 0, 1, 100 / 255.0, 0, 1);
        def("2F", "Fuel Tank Level Input", "%", 0, 1, 100 / 255.0, 0, 1);
        def("30", "Warm-ups Since Codes Cleared", "", 0, 1, 1, 0, 0);
        def("31", "Distance Traveled Since Codes Cleared", "km", 0, 2, 1, 0, 0);
        // A negative byte count marks a signed value; 0xFFF0 reads as -16, giving -4.00 Pa.
        def("32", "Evap System Vapor Pressure", "Pa", 0, -2, 0.25, 0, 2);
        def("33", "Absolute Barometric Pressure", "kPa", 0, 1, 1, 0, 0);
        String[] catalysts = {"Bank 1 Sensor 1", "Bank 2 Sensor 1", "Bank 1 Sensor 2", "Bank 2 Sensor 2"};
        for (int i = 0; i < 4; i++) {
            def(hex(0x3C + i), "Catalyst Temperature " + catalysts[i], "°C", 0, 2, 0.1, -40, 1);
        }
        def("42", "Control Module Voltage", "V", 0, 2, 0.001, 0, 3);
        def("43", "Absolute Load Value", "%", 0, 2, 100 / 255.0, 0, 1);
        def("44", "Commanded Air-Fuel Equivalence Ratio", "", 0, 2, 2 / 65536.0, 0, 3);
        def("45", "Relative Throttle Position", "%", 0, 1, 100 / 255.0, 0, 1);
        def("46", "Ambient Air Temperature", "°C", 0, 1, 1, -40, 0);
        String[] positions = {"Absolute Throttle Position B", "Absolute Throttle Position C",
                "Accelerator Pedal Position D", "Accelerator Pedal Position E", "Accelerator Pedal Position F",
                "Commanded Throttle Actuator"};
        for (int i = 0; i < positions.length; i++) {
            def(hex(0x47 + i), positions[i], "%", 0, 1, 100 / 255.0, 0, 1);
        }
        def("4D", "Time Run with MIL On", "min", 0, 2, 1, 0, 0);
        def("4E", "Time Since Trouble Codes Cleared", "min", 0, 2, 1, 0, 0);
        def("4F", "Maximum Value for Equivalence Ratio", "", 0, 1, 1, 0, 0);
        def("51", "Fuel Type", "", 0, 1, 1, 0, 0);
        def("52", "Ethanol Fuel", "%", 0, 1, 100 / 255.0, 0, 1);
        def("53", "Absolute Evap System Vapor Pressure", "kPa", 0, 2, 0.005, 0, 3);
        def("54", "Evap System Vapor Pressure", "Pa", 0, -2, 1, 0, 0);
        def("59", "Fuel Rail Absolute Pressure", "kPa", 0, 2, 10, 0, 0);
        def("5A", "Relative Accelerator Pedal Position", "%", 0, 1, 100 / 255.0, 0, 1);
        def("5B", "Hybrid Battery Pack Remaining Life", "%", 0, 1, 100 / 255.0, 0, 1);
        def("5C", "Engine Oil Temperature", "°C", 0, 1, 1, -40, 0);
        def("5D", "Fuel Injection Timing", "°", 0, 2, 1 / 128.0, -210, 2);
        def("5E", "Engine Fuel Rate", "L/h", 0, 2, 0.05, 0, 2);
    }

    /**
     * PID plus optional letter, e.g. "14V"; looked up in FORMULAS on each parse.
     */
    private final String mKey;
    /**
     * Stays "NODATA" until a reply yields a value.
     */
    private String mResult = NO_DATA;

    /**
     * Decimals are stored as a double in the array and cast back to int when formatting.
     */
    private static void def(String key, String name, String unit, int from, int bytes, double scale, double offset, int decimals) {
        FORMULAS.put(key, new double[]{from, bytes, scale, offset, decimals});
        NAMES.put(key, new String[]{name, unit});
    }

    private static String hex(int pid) {
        return String.format(Locale.US, "%02X", pid);
    }

    /**
     * @param token "01" + PID, or "02" + PID + "00", and perhaps one of V, P, A
     */
    public PidValueObdCommand(String token) {
        super(token.substring(0, requestLength(token)), name(token), unit(token));
        mKey = key(token);
    }

    private static int requestLength(String token) {
        // A mode 01 request is four characters ("010C") and a mode 02 request is six ("021400");
        // Math.min keeps a shorter token whole.
        return Math.min(token.startsWith("01") ? 4 : 6, token.length());
    }

    private static String key(String token) {
        // "021400V" gives "14" + "V" = "14V"; "010C" gives "0C".
        return token.substring(2, 4) + token.substring(requestLength(token));
    }

    private static String name(String token) {
        if (token.equals("0102")) {
            return "Trouble Code Triggering Freeze Frame";
        }
        String[] name = NAMES.get(key(token));
        // A PID with no table entry is named by its key, e.g. "PID 5F".
        return name == null ? "PID " + key(token) : name[0];
    }

    private static String unit(String token) {
        String[] name = NAMES.get(key(token));
        return token.equals("0102") || name == null ? "" : name[1];
    }

    @Override
    protected void parse() {
        String command = getCommand();
        // The answer header swaps the mode's leading 0 for 4, e.g. "010C" becomes "410C" and
        // "021400" becomes "421400", so data starts at the PID's own bytes.
        int[] data = getData(mRawData, "4" + command.substring(1));
        // Cleared before each read so a later empty or failed reply does not keep the earlier
        // value.
        mResult = NO_DATA;
        if (data == null) {
            return;
        }
        if (command.equals("0102")) {
            // 0000: no frame stored
            if (data.length >= 2 && (data[0] | data[1]) != 0) {
                // The top two bits pick the letter and the remaining 14 bits give four hex digits;
                // bytes 01 33 give 'P' + "0133" = "P0133".
                mResult = "PCBU".charAt(data[0] >> 6) + String.format(Locale.US, "%04X", (data[0] & 0x3F) << 8 | data[1]);
            }
            return;
        }
        double[] f = FORMULAS.get(mKey);
        int from = f == null ? 0 : (int) f[0];
        // Without a formula every byte after the header is read, starting at the first.
        int bytes = f == null ? data.length : (int) Math.abs(f[1]);
        // A reply too short for the formula's bytes leaves "NODATA".
        if (data.length < from + bytes) {
            return;
        }
        long raw = 0;
        for (int i = from; i < from + bytes; i++) {
            // Bytes are combined most significant first; for 0C, 1A F8 gives 6904.
            raw = raw << 8 | data[i];
        }
        if (f == null) {
            mResult = String.valueOf(raw);
        } else {
            // Two's complement for signed formulas: with two bytes, any raw of 32768 or more has
            // 65536 subtracted.
            if (f[1] < 0 && raw >= 1L << (bytes * 8 - 1)) {
                raw -= 1L << (bytes * 8);
            }
            // Value is raw*scale+offset at the table's decimals; 6904*0.25 = 1726 prints as
            // "1726", and coolant byte 0x5A gives 90-40 = "50".
            mResult = String.format(Locale.US, "%." + (int) f[4] + "f", raw * f[2] + f[3]);
        }
    }

    /**
     * The value scaled, e.g. "750" (rpm) or "P0301" for 0102, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        // Computed in parse(), so this only returns the stored text.
        return mResult;
    }
}
