package com.belbelor.faslinkX2.utils;

import java.util.UUID;

/**
 * The Bluetooth LE UUIDs of the OBD adapters the app works with: the services a scan looks for and
 * BleService connects to, and the characteristics that carry the commands and the replies.
 */
public class Constants {
    /**
     * Services scanned for: fff0 (notify fff1, write fff2), ffe0 (one characteristic ffe1 for
     * both), 18f0 (one characteristic 2af0 for both) and the vLink adapter's service.
     */
    public static final UUID[] SCAN_UUID_ARRAY = {
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2")};
    /**
     * In Korean, only the app's own adapters (service fff0).
     */
    public static final UUID[] SCAN_KO_UUID_ARRAY = {
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")};
    public static final UUID[] CONNECT_SERVICE_UUID_ARRAY = SCAN_UUID_ARRAY;

    /**
     * Notify and write (service ffe0).
     */
    public static final UUID CHARAC01_NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Notify and write (service 18f0).
     */
    public static final UUID CHARAC02_WRITE_NOTIFY_UUID = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    /**
     * Notify only (service fff0).
     */
    public static final UUID CHARAC03_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Write only (service fff0).
     */
    public static final UUID CHARAC04_NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Notify and write (the vLink adapter).
     */
    public static final UUID VLINK_READ_WRITE_UUID = UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f");
}
