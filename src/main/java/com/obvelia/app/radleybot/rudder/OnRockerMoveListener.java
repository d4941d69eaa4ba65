package com.obvelia.app.radleybot.rudder;

/**
 * Told where the knob stands: x and y run from 0 to 254, with 127 at the centre.
 */
public interface OnRockerMoveListener {
    /**
     * (127, 127) is the centre, which the car takes as stop.
     */
    void onMove(int x, int y);
}
