/*
 * Holds one row of the command table: a pid with its display name and shorthand, unit settings, a
 * default range with optional custom bounds, colour and checked flags, a menu type, a has-children
 * flag, and decimal places for metric and imperial display. It is a plain mutable bean with no
 * logic of its own. Every field except id uses a wrapper type and may be null, so unboxing
 * getHasChild, getChecked or any Integer getter when its field is null throws
 * NullPointerException.
 */
package com.belbelor.faslinkX2.model;

public class CmdInfo {
    /**
     * Row id. It is the only primitive field, so it is 0 unless it is set.
     */
    private long id;
    /**
     * Pid string. SupportedFragment checks it against the supported pid list and also uses it to
     * look up child commands.
     */
    private String pid;
    private String name;
    private String shorthand;
    private String unit;//0:KM/h,1:MPH
    private Integer unitChoose;//0:0-200,1:0-120
    /**
     * Default range bounds, stored as text. customMin and customMax sit beside them for the custom
     * range that customizeRange flags.
     */
    private String min;
    private String max;
    private Boolean customizeRange;//是否自定义输入框值
    private String customMin;
    private String customMax;
    private Integer type;
    private Integer typeChoose;//value,Green,yellow,red
    private Integer color;//0:#3fcc1a,1:#ffd400,2:#f3321c
    private Boolean checked;//是否勾选
    private Integer menuType;
    /**
     * SupportedFragment turns an entry with this flag set into a group holding the commands that
     * share its pid.
     */
    private Boolean hasChild;//是否有子menu
    private Integer metricDecimal;//Metric小数位数，不自定义为-1
    private Integer imperialDecimal;//Imperial小数位数，不自定义为-1

    /**
     * Leaves every wrapper field null and id at 0.
     */
    public CmdInfo() {
    }

    /**
     * Sets only the id; all other fields stay null.
     */
    public CmdInfo(long id) {
        this.id = id;
    }

    /**
     * Takes every field in declaration order and stores each value as given, nulls included.
     */
    public CmdInfo(long id, String pid, String name, String shorthand, String unit, Integer unitChoose, String min, String max, Boolean customizeRange, String customMin, String customMax, Integer type, Integer typeChoose, Integer color, Boolean checked, Integer menuType, Boolean hasChild, Integer metricDecimal, Integer imperialDecimal) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.shorthand = shorthand;
        this.unit = unit;
        this.unitChoose = unitChoose;
        this.min = min;
        this.max = max;
        this.customizeRange = customizeRange;
        this.customMin = customMin;
        this.customMax = customMax;
        this.type = type;
        this.typeChoose = typeChoose;
        this.color = color;
        this.checked = checked;
        this.menuType = menuType;
        this.hasChild = hasChild;
        this.metricDecimal = metricDecimal;
        this.imperialDecimal = imperialDecimal;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShorthand() {
        return shorthand;
    }

    public void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getUnitChoose() {
        return unitChoose;
    }

    public void setUnitChoose(Integer unitChoose) {
        this.unitChoose = unitChoose;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public Boolean getCustomizeRange() {
        return customizeRange;
    }

    public void setCustomizeRange(Boolean customizeRange) {
        this.customizeRange = customizeRange;
    }

    public String getCustomMin() {
        return customMin;
    }

    public void setCustomMin(String customMin) {
        this.customMin = customMin;
    }

    public String getCustomMax() {
        return customMax;
    }

    public void setCustomMax(String customMax) {
        this.customMax = customMax;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getTypeChoose() {
        return typeChoose;
    }

    public void setTypeChoose(Integer typeChoose) {
        this.typeChoose = typeChoose;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    /**
     * Returns the wrapper, so a test such as if (getHasChild()) throws when the field is null.
     */
    public Boolean getHasChild() {
        return hasChild;
    }

    public void setHasChild(Boolean hasChild) {
        this.hasChild = hasChild;
    }

    public Integer getMetricDecimal() {
        return metricDecimal;
    }

    public void setMetricDecimal(Integer metricDecimal) {
        this.metricDecimal = metricDecimal;
    }

    public Integer getImperialDecimal() {
        return imperialDecimal;
    }

    public void setImperialDecimal(Integer imperialDecimal) {
        this.imperialDecimal = imperialDecimal;
    }
}
