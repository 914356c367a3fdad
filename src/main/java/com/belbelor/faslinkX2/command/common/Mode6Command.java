package com.belbelor.faslinkX2.command.common;

import com.belbelor.faslinkX2.Bean.Mode6Bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The test results of one on-board monitor of a CAN vehicle: "06" + OBDMID, e.g. "0601", answered
 * 46 and, per test, nine bytes: OBDMID, TID, unit-and-scaling id, the value, the minimum and the
 * maximum (two bytes each). Value and limits are scaled by the unit-and-scaling id (SAE J1979:
 * ids 01-7F unsigned, 81-FE signed).
 */
public class Mode6Command extends ObdCommand {
    private static final String[] TID_NAMES = {"", "Rich to lean sensor threshold voltage",
            "Lean to rich sensor threshold voltage", "Low sensor voltage for switch time calculation",
            "High sensor voltage for switch time calculation", "Rich to lean sensor switch time",
            "Lean to rich sensor switch time", "Minimum sensor voltage for test cycle",
            "Maximum sensor voltage for test cycle", "Time between sensor transitions", "Sensor period",
            "Misfire counts, average of the last 10 driving cycles", "Misfire counts, last driving cycle"};
    /**
     * Unit-and-scaling id: {scale, offset}, and its unit.
     */
    private static final Map<Integer, double[]> SCALES = new HashMap<>();
    private static final Map<Integer, String> UNITS = new HashMap<>();

    static {
        scale(0x01, 1, ""); scale(0x02, 0.1, ""); scale(0x03, 0.01, ""); scale(0x04, 0.001, "");
        scale(0x05, 0.0000305, ""); scale(0x06, 0.000305, "");
        scale(0x07, 0.25, "rpm"); scale(0x08, 0.01, "km/h"); scale(0x09, 1, "km/h");
        scale(0x0A, 0.122, "mV"); scale(0x0B, 0.001, "V"); scale(0x0C, 0.01, "V");
        scale(0x0D, 0.00390625, "mA"); scale(0x0E, 0.001, "A"); scale(0x0F, 0.01, "A");
        scale(0x10, 1, "ms"); scale(0x11, 100, "ms"); scale(0x12, 1, "s");
        scale(0x13, 1, "mΩ"); scale(0x14, 1, "Ω"); scale(0x15, 1, "kΩ");
        scale(0x16, 0.1, "°C");
        scale(0x17, 0.01, "kPa"); scale(0x18, 0.0117, "kPa"); scale(0x19, 0.079, "kPa");
        scale(0x1A, 1, "kPa"); scale(0x1B, 10, "kPa");
        scale(0x1C, 0.01, "°"); scale(0x1D, 0.5, "°");
        scale(0x1E, 0.0000305, "lambda"); scale(0x1F, 0.05, "A/F"); scale(0x20, 0.0039062, "ratio");
        scale(0x21, 1, "mHz"); scale(0x22, 1, "Hz"); scale(0x23, 1, "kHz");
        scale(0x24, 1, "counts"); scale(0x25, 1, "km");
        scale(0x26, 0.1, "mV/ms"); scale(0x27, 0.01, "g/s"); scale(0x28, 1, "g/s"); scale(0x29, 0.25, "Pa/s");
        scale(0x2A, 0.001, "kg/h"); scale(0x2B, 1, "switches"); scale(0x2C, 0.01, "g/cyl");
        scale(0x2D, 0.01, "mg/stroke"); scale(0x2E, 1, ""); scale(0x2F, 0.01, "%");
        scale(0x30, 0.001526, "%"); scale(0x31, 0.001, "L");
        // The signed ids 81-AF scale as the unsigned id 80 below them; temperature without offset.
        for (int id = 0x81; id <= 0xAF; id++) {
            if (SCALES.containsKey(id - 0x80)) {
                scale(id, SCALES.get(id - 0x80)[0], UNITS.get(id - 0x80));
            }
        }
        SCALES.get(0x16)[1] = -40;
        scale(0xB0, 0.003052, "%"); scale(0xB1, 2, "mV/s");
        scale(0xFC, 0.01, "kPa"); scale(0xFD, 0.001, "kPa"); scale(0xFE, 0.25, "Pa");
    }

    private final List<Mode6Bean> mList = new ArrayList<>();

    private static void scale(int id, double scale, String unit) {
        SCALES.put(id, new double[]{scale, 0});
        UNITS.put(id, unit);
    }

    public Mode6Command(String cmd) {
        super(cmd, "On-board monitor test results", "");
    }

    /**
     * The name of a standard test id (01-0C), or of a test the manufacturer defines (80-FE).
     */
    public static String getTidName(int tid) {
        if (tid > 0 && tid < TID_NAMES.length) {
            return TID_NAMES[tid];
        }
        return tid >= 0x80 ? "Manufacturer defined test" : "Test";
    }

    /**
     * A raw two-byte value scaled by its unit-and-scaling id; unknown ids give the raw value.
     */
    static String scaled(int raw, int unitAndScaling) {
        double[] scale = SCALES.get(unitAndScaling);
        if (scale == null) {
            return String.valueOf(raw);
        }
        if (unitAndScaling >= 0x80) {
            raw = (short) raw;
        }
        int decimals = Math.min(4, Math.max(0, BigDecimal.valueOf(scale[0]).stripTrailingZeros().scale()));
        return String.format(Locale.US, "%." + decimals + "f", raw * scale[0] + scale[1]);
    }

    static String unit(int unitAndScaling) {
        String unit = UNITS.get(unitAndScaling);
        return unit == null ? "" : unit;
    }

    @Override
    protected void parse() {
        mList.clear();
        String header = "46" + getCommand().substring(2);
        for (String message : getMessages(mRawData)) {
            if (!message.startsWith(header)) {
                continue;
            }
            int[] data = getData(message, "46");
            for (int i = 0; i + 9 <= data.length; i += 9) {
                int uas = data[i + 2];
                mList.add(new Mode6Bean(String.format(Locale.US, "%02X", data[i + 1]), getTidName(data[i + 1]),
                        scaled(data[i + 5] << 8 | data[i + 6], uas), scaled(data[i + 3] << 8 | data[i + 4], uas),
                        scaled(data[i + 7] << 8 | data[i + 8], uas), unit(uas)));
            }
        }
    }

    /**
     * The tests in reply order; empty when the vehicle does not answer.
     */
    public List<Mode6Bean> getMode6BeanList() {
        return mList;
    }

    /**
     * The number of tests, or "NODATA".
     */
    @Override
    public String getFormattedResult() {
        return mList.isEmpty() ? NO_DATA : String.valueOf(mList.size());
    }
}
