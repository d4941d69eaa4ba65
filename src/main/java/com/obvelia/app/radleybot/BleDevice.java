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
    String address;

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
