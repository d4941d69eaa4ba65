package com.obvelia.app.radleybot.rudder;

import android.util.Log;

/**
 * Sends the centre (127, 127) to the listener after the knob is let go, three times 120 ms apart,
 * so the car stops even if one packet is lost. Rocker's counter counts the sends.
 */
final class RockerResetTask implements Runnable {
    private static final int REPEATS = 3;

    final Rocker rocker;

    RockerResetTask(Rocker rocker) {
        this.rocker = rocker;
    }

    @Override
    public final void run() {
        if (rocker.listener != null) {
            // rocker.maxValue is sent for both axes as the centre position.
            rocker.listener.onMove((int) rocker.maxValue, (int) rocker.maxValue);
        }
        rocker.counter++;
        Log.d("Rocker", "stop car, send centre " + rocker.counter);
        // With three sends the packets go out at 0, 120 and 240 ms. The counter then returns to 0,
        // so the next release sends three again.
        if (rocker.counter < REPEATS) {
            rocker.handler.postDelayed(this, 120);
        } else {
            rocker.counter = 0;
        }
    }
}
