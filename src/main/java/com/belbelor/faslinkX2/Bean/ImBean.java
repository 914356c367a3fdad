package com.belbelor.faslinkX2.Bean;

/**
 * One row of the readiness (I/M) list: a monitor, or a section title.
 * Status: -1 title, 1 complete, 0 incomplete, 2 not supported.
 */
public class ImBean {
    private final String eName;
    private final int status;

    public ImBean(String eName, int status) {
        this.eName = eName;
        this.status = status;
    }

    public String geteName() {
        return eName;
    }

    public int getStatus() {
        return status;
    }
}
