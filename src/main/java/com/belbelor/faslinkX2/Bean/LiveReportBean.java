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

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPoints(List<String> points) {
        this.points = points;
    }
}
