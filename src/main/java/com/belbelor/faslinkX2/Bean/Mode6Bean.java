package com.belbelor.faslinkX2.Bean;

/**
 * One test result (mode 05 or 06): its test id (TID, two hex digits) and name, the value with its
 * limits, all scaled, and the unit.
 */
public class Mode6Bean {
    private final String tid;
    private final String name;
    private final String min;
    private final String value;
    private final String max;
    private final String unit;

    public Mode6Bean(String tid, String name, String min, String value, String max, String unit) {
        this.tid = tid;
        this.name = name;
        this.min = min;
        this.value = value;
        this.max = max;
        this.unit = unit;
    }

    public String getTid() {
        return tid;
    }

    public String getName() {
        return name;
    }

    /**
     * E.g. "01 Rich to lean sensor threshold voltage".
     */
    public String getTidAndName() {
        return tid + " " + name;
    }

    public String getMin() {
        return min;
    }

    public String getValue() {
        return value;
    }

    public String getMax() {
        return max;
    }

    public String getUnit() {
        return unit;
    }
}
