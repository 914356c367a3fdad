package com.belbelor.faslinkX2.Bean;

/**
 * One trouble code and its explanation, as saved scans keep them (Gson keys code and explain).
 */
public class TroubleCodeBean {
    private String code;
    private String explain;

    public TroubleCodeBean(String code, String explain) {
        this.code = code;
        this.explain = explain;
    }

    public String getCode() {
        return code;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }
}
