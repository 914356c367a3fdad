package com.belbelor.faslinkX2.model;

/**
 * One row of the service light reset menu tree; type 1 is a leaf with a procedure text.
 */
public class LightReset {
    private long id;
    private long light_text_id;
    private int type;
    private String name;
    private long parentid;

    public LightReset(long id, long light_text_id, int type, String name, long parentid) {
        this.id = id;
        this.light_text_id = light_text_id;
        this.type = type;
        this.name = name;
        this.parentid = parentid;
    }

    public long getId() {
        return id;
    }

    public long getLight_text_id() {
        return light_text_id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
