package com.obvelia.app.radleybot;

import java.util.HashMap;

/**
 * Names of the GATT services and characteristics the app knows, by lowercase UUID string.
 */
public final class GattAttributes {
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Keys must be lowercase. String lookup is exact, so an uppercase UUID gets the default name.
     */
    private static final HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        attributes.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
        attributes.put(HEART_RATE_MEASUREMENT, "Heart Rate Measurement");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
        // Two UUID pairs share the names "Car Notify" and "Car Write", so either form of the car's
        // service reads the same.
        attributes.put("0000ffa3-0000-1000-8000-00805f9b34fb", "Car Notify");
        attributes.put("0000ffb2-0000-1000-8000-00805f9b34fb", "Car Write");
        attributes.put("15005991-b131-3396-014c-664c9867d917", "Car Notify");
        attributes.put("6eb675ab-8bd1-1b9a-7444-621e52ec6423", "Car Write");
    }

    /**
     * Returns the known name of the UUID, or defaultName when it is not known.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        // Every stored name is non-null, so null only means the UUID is unknown.
        return name == null ? defaultName : name;
    }
}
