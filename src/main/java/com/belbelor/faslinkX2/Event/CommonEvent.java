package com.belbelor.faslinkX2.Event;

/**
 * App-wide events on EventBus: 1 restart, 2 adapter ready (reset and auto protocol done),
 * 4 connect or retry, 5 and 6 play a sound. A message may go with it.
 */
public class CommonEvent {
    private final int id;
    private String msg;

    public CommonEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
