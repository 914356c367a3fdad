/*
 * A plain holder of one known adapter's row id and Bluetooth address, with an empty constructor, a
 * full one, and a getter and setter for each field.
 */
package com.belbelor.faslinkX2.Bean;

/**
 * A known adapter, by its Bluetooth address (table DEVICE_INFO_BEAN).
 */
public class DeviceInfoBean {
    /**
     * Boxed Long, so the id may be null.
     */
    private Long id;
    private String address;

    public DeviceInfoBean() {
    }

    public DeviceInfoBean(Long id, String address) {
        this.id = id;
        this.address = address;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
