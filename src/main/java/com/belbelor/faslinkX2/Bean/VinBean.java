package com.belbelor.faslinkX2.Bean;

/**
 * A vehicle as the app knows it: VIN, model, make and year.
 */
public class VinBean {
    private String vin;
    private String model;
    private String make;
    private String year;

    public VinBean(String vin, String model, String make, String year) {
        this.vin = vin;
        this.model = model;
        this.make = make;
        this.year = year;
    }

    public String getVin() {
        return vin;
    }

    public String getModel() {
        return model;
    }

    public String getMake() {
        return make;
    }

    public String getYear() {
        return year;
    }
}
