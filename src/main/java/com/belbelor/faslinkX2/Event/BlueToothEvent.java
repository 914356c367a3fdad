package com.belbelor.faslinkX2.Event;

/**
 * The adapter's connection state, posted on EventBus: 0 connecting, 1 connected, 2 connect failed,
 * 3 link lost (ACL), 4 lost after being connected, 5 Bluetooth turned on, 6 Bluetooth turned off.
 */
public class BlueToothEvent {
    private final int id;

    public BlueToothEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
