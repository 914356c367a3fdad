package com.belbelor.faslinkX2.Bean;

import java.util.List;

/**
 * One live-data item of a saved log: its name, unit and the values read, one per sample
 * (Gson keys name, unit and points).
 */
public class LiveReportBean {
    private String name;
    private String unit;
    private List<String> points;

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public List<String> getPoints() {
        return points;
    }
}
