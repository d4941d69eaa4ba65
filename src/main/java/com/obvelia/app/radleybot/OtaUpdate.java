package com.obvelia.app.radleybot;

/**
 * State of the firmware update that is running, shared by the updater and the GATT callback.
 */
public final class OtaUpdate {
    /** An update runs: the car's notifications are OTA control codes. */
    public static boolean otaActive = false;
    /** A chunk or checksum write is in flight; requests that come meanwhile are dropped. */
    public static boolean otaBusy = false;
    /** A next-chunk request was dropped while busy and is replayed when the write completes. */
    public static boolean ackPending = false;
    /** Every chunk is out and the checksum follows; later chunk requests are ignored. */
    public static boolean allDataSent = false;
    /** The updater that runs. */
    public static FirmwareUpdater updater = null;
}
