package com.belbelor.faslinkX2.Bean;

import java.util.List;

/**
 * One group of the repair report: a title and its lines.
 */
public class CauseBean {
    private String title;
    private List<String> contents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
