/*
 * Holds a TPMS reset entry: an id, a name, a parent id and an optional text id. It is a plain
 * mutable bean with no logic of its own.
 */
package com.belbelor.faslinkX2.model;

public class TpmsReset {
    private long id;
    /**
     * The only nullable field. Constructors that do not take a text id leave it null.
     */
    private Long tpms_text_id;
    private String name;
    private long parentid;

    public TpmsReset(long id, String name, long parentid) {
        this.id = id;
        this.name = name;
        this.parentid = parentid;
    }

    /**
     * Takes the text id as a primitive long last, so the text id is always set. The constructor
     * that takes a Long right after id accepts null instead.
     */
    public TpmsReset(long id, String name, long parentid, long tpms_text_id) {
        this.id = id;
        this.tpms_text_id = tpms_text_id;
        this.name = name;
        this.parentid = parentid;
    }

    public TpmsReset() {
    }

    public TpmsReset(long id) {
        this.id = id;
    }

    public TpmsReset(long id, Long tpms_text_id, String name, long parentid) {
        this.id = id;
        this.tpms_text_id = tpms_text_id;
        this.name = name;
        this.parentid = parentid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getTpms_text_id() {
        return tpms_text_id;
    }

    public void setTpms_text_id(Long tpms_text_id) {
        this.tpms_text_id = tpms_text_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParentid() {
        return parentid;
    }

    public void setParentid(long parentid) {
        this.parentid = parentid;
    }
}
