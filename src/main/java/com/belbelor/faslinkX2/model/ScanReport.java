/*
 * Holds one saved trouble-code scan as plain fields: the vehicle's VIN, model, make and year, the
 * save time, and the confirmed and pending codes as two separate JSON strings.
 */
package com.belbelor.faslinkX2.model;

/**
 * A saved trouble-code scan. confirmCode and pendingCode hold the codes as JSON lists of
 * TroubleCodeBean; "null" in vin/model/make/year means unknown.
 */
public class ScanReport {
    private long id;//id and time are the same millisecond stamp
    private String vin;
    private String model;
    private String make;
    private String year;
    private long time;
    /**
     * Confirmed and pending codes are kept as two strings, so each list is read and written whole.
     */
    private String confirmCode;
    private String pendingCode;
    // Marks the row in the saved-reports edit mode; not stored.
    private boolean check;

    /**
     * Leaves every field at its default (0, null, false) for setters to fill.
     */
    public ScanReport() {
    }

    /**
     * confirmCode comes before pendingCode and model before make. All are Strings, so a swapped
     * argument compiles and silently files codes or names under the wrong field.
     */
    public ScanReport(long id, String vin, String model, String make, String year, long time, String confirmCode, String pendingCode) {
        this.id = id;
        this.vin = vin;
        this.model = model;
        this.make = make;
        this.year = year;
        this.time = time;
        this.confirmCode = confirmCode;
        this.pendingCode = pendingCode;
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

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public String getPendingCode() {
        return pendingCode;
    }

    public void setPendingCode(String pendingCode) {
        this.pendingCode = pendingCode;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
