package com.belbelor.faslinkX2.net.response;

/**
 * getModelAndYear's answer: the vehicle that a VIN names.
 */
public class ModelResponse {
    private String make;
    private String model;
    private String year;

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getYear() {
        return year;
    }
}
