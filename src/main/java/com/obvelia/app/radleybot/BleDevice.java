package com.obvelia.app.radleybot;

/**
 * Holds a device name and version string; its four flags start out false.
 */
public final class BleDevice {
    boolean enabled = false;
    boolean sending = false;
    boolean acked = false;
    boolean dirty = false;

    String name;
    String version;

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
