package com.belbelor.faslinkX2.Bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * A unit that metric values are shown in: value * factor + offset, with a number of decimal
 * places (null or -1: at most two, without trailing zeros). See CommUtils.getUnit.
 */
public class UnitBean {
    private final String unit;
    private final double factor;
    private final double offset;
    private final Integer decimal;

    public UnitBean(String unit, double factor, double offset, Integer decimal) {
        this.unit = unit;
        this.factor = factor;
        this.offset = offset;
        this.decimal = decimal;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * A metric value in this unit, e.g. 100 km/h in mph with 1 place gives "62.1".
     */
    public String getValue(double metricValue) {
        double value = metricValue * factor + offset;
        if (decimal == null || decimal < 0) {
            return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        }
        return String.format(Locale.US, "%." + decimal + "f", value);
    }
}
