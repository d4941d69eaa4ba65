package com.obvelia.app.radleybot;

/**
 * Holds a device name and address string; its four flags start out false.
 */
public final class BleDevice {
    boolean enabled = false;
    boolean sending = false;
    boolean acked = false;
    boolean dirty = false;

    String name;
    String version;

    public final String getAddress() {
        return version;
    }

    public final void setAddress(String version) {
        this.version = version;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
