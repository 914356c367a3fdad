package com.belbelor.faslinkX2.Bean;

/**
 * A mode 06 test result of a non-CAN vehicle: the component it tested (two hex digits) and the
 * test as in Mode6Bean, with one limit only (the other one is "--").
 */
public class Mode6Bean2 extends Mode6Bean {
    private final String componentId;

    public Mode6Bean2(String componentId, String tid, String name, String min, String value, String max, String unit) {
        super(tid, name, min, value, max, unit);
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }
}
