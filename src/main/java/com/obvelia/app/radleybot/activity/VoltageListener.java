package com.obvelia.app.radleybot.activity;

/**
 * Receives the car's voltage type when it answers the voltage query.
 */
public abstract interface VoltageListener {
    /**
     * Called with the car's answer to the 0x60 query.
     */
    public abstract void onVoltageType(int voltageType);
}
