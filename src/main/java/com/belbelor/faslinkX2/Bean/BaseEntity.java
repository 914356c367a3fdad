package com.belbelor.faslinkX2.Bean;

/**
 * The web API's answer: code 0 is success.
 */
public class BaseEntity {
    private int code;

    public int getCode() {
        return code;
    }
}
