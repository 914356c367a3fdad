package com.belbelor.faslinkX2.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One live-data item as the live tab shows it: its name, unit, range, colour and the values read.
 * When the item is shown in an imperial unit, unitBean converts the metric values read.
 */
public class LiveBean {
    private int id;
    private String name;
    private String unit;
    private String min;
    private String max;
    private Integer color;
    private Integer type;
    private boolean metric;
    private UnitBean unitBean;
    private List<String> points;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isMetric() {
        return metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public UnitBean getUnitBean() {
        return unitBean;
    }

    public void setUnitBean(UnitBean unitBean) {
        this.unitBean = unitBean;
    }

    public List<String> getPoints() {
        return points;
    }

    public void setPoints(List<String> points) {
        this.points = points;
    }

    /**
     * Adds a value read (the command's formatted result).
     */
    public void addPoints(String point) {
        if (points == null) {
            points = new ArrayList<>();
        }
        points.add(point);
    }
}
