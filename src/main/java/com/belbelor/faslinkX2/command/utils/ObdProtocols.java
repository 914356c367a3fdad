package com.belbelor.faslinkX2.command.utils;

/**
 * The adapter's protocol numbers, as ATSP takes them.
 */
public enum ObdProtocols {
    /**
     * Let the adapter search the vehicle's protocol.
     */
    AUTO('0');

    private final char mValue;

    ObdProtocols(char value) {
        mValue = value;
    }

    public char getValue() {
        return mValue;
    }
}
