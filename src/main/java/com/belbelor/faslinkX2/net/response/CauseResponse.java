/*
 * Carries the code look-up's result list; each entry pairs a trouble code with its description and
 * causes.
 */
package com.belbelor.faslinkX2.net.response;

import com.belbelor.faslinkX2.Bean.BaseEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * getCodeInfo's answer: one entry for each code found.
 */
public class CauseResponse extends BaseEntity {
    /**
     * Gson leaves data null when the answer has no "data" key.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Maps the JSON key "code" onto codeX.
         */
        @SerializedName("code")
        private String codeX;
        private String description;
        /** The possible causes, one a line. */
        private String cause;

        public String getCodeX() {
            return codeX;
        }

        public String getDescription() {
            return description;
        }

        public String getCause() {
            return cause;
        }
    }
}
