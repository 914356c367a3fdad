/*
 * Carries the firmware version list from the web answer, each entry holding a version string.
 */
package com.belbelor.faslinkX2.net.response;

import com.belbelor.faslinkX2.Bean.BaseEntity;

import java.util.List;

/**
 * getFirmwareVersion's answer: the adapter's latest firmware first.
 */
public class UpgradeResponse extends BaseEntity {
    /**
     * Stays null when the answer lacks "data".
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String version;

        public String getVersion() {
            return version;
        }
    }
}
