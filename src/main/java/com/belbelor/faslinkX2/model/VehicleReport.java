/*
 * Holds one saved vehicle-info report as plain fields: the vehicle's VIN, model, make and year,
 * the save time, and the configuration, recall and bulletin lists as three JSON strings.
 */
package com.belbelor.faslinkX2.model;

/**
 * A saved vehicle-info report. info, recall and bulletin hold the web answer's lists as JSON.
 */
public class VehicleReport {
    private long id;//id and time are the same millisecond stamp
    private String vin;
    private String model;
    private String make;
    private String year;
    private long time;
    private String info;
    private String recall;
    private String bulletin;
    // Marks the row in the saved-reports edit mode; not stored.
    private boolean check;

    /**
     * Leaves every field at its default (0, null, false) for setters to fill.
     */
    public VehicleReport() {
    }

    /**
     * info, recall and bulletin are three Strings in a row, as are vin, model, make and year. A
     * swapped argument compiles and stores the value under the wrong field.
     */
    public VehicleReport(long id, String vin, String model, String make, String year, long time, String info, String recall, String bulletin) {
        this.id = id;
        this.vin = vin;
        this.model = model;
        this.make = make;
        this.year = year;
        this.time = time;
        this.info = info;
        this.recall = recall;
        this.bulletin = bulletin;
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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getRecall() {
        return recall;
    }

    public void setRecall(String recall) {
        this.recall = recall;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
