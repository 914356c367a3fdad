/*
 * Pairs a display name and an English name, fixed when the bean is built, with value, unit and
 * PID, which start null and are filled in later through setters.
 */
package com.belbelor.faslinkX2.Bean;

/**
 * One value read from the vehicle: a PID's name (shown and English), value, unit and PID.
 */
public class ObdResultBean {
    private final String name;
    private final String eName;
    /**
     * Kept as text as given. Nothing here parses, formats or checks it.
     */
    private String value;
    private String unit;
    private String pid;

    public ObdResultBean(String name, String eName) {
        this.name = name;
        this.eName = eName;
    }

    public String getName() {
        return name;
    }

    public String geteName() {
        return eName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
