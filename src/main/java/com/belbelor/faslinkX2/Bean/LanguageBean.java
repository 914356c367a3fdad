package com.belbelor.faslinkX2.Bean;

/**
 * One language of the language list: its label, its code (en, zh-rCN, ...) and its flag.
 */
public class LanguageBean {
    private String label;
    private String language;
    private int flag;

    public LanguageBean(String label, String language, int flag) {
        this.label = label;
        this.language = language;
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public int getFlag() {
        return flag;
    }
}
