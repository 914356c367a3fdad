/*
 * Holds one saved live-data log as plain fields: the vehicle's VIN, model, make and year, the save
 * time, and the polled items as one JSON string that this class stores but never parses.
 */
package com.belbelor.faslinkX2.model;

/**
 * A saved live-data log. live holds the polled items as a JSON list of LiveReportBean.
 */
public class LiveDataReport {
    private long id;//id and time are the same millisecond stamp
    private String vin;
    private String model;
    private String make;
    private String year;
    private long time;
    private String live;
    // Marks the row in the saved-reports edit mode; not stored.
    private boolean check;

    /**
     * Leaves every field at its default (0, null, false) for setters to fill.
     */
    public LiveDataReport() {
    }

    /**
     * Takes each stored field. vin, model, make and year are all Strings, so passing model and
     * make in swapped order compiles and stores them swapped.
     */
    public LiveDataReport(long id, String vin, String model, String make, String year, long time, String live) {
        this.id = id;
        this.vin = vin;
        this.model = model;
        this.make = make;
        this.year = year;
        this.time = time;
        this.live = live;
    }

    public long getId() {
        return id;
    }

    /**
     * Neither setId nor setTime updates the other; to keep the rule noted on id, set both to the
     * same millisecond stamp.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
