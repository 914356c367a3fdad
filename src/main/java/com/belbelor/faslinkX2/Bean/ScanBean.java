package com.belbelor.faslinkX2.Bean;

/**
 * One tile of the scan grid: its title, icon and function id.
 */
public class ScanBean {
    private String name;
    private int res;
    private int position;

    public ScanBean(String name, int res, int position) {
        this.name = name;
        this.res = res;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getRes() {
        return res;
    }

    public int getPosition() {
        return position;
    }
}
