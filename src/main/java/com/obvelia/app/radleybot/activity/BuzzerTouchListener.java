/*
 * Stops the buzzer when the finger lifts from its view, and only while the activity marks it as
 * held, so a second release sends nothing.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.obvelia.app.radleybot.BLEServiceTpad;

final class BuzzerTouchListener implements View.OnTouchListener {

        final MainActivityNew activity;

        BuzzerTouchListener(MainActivityNew activity) {
                this.activity = activity;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
                // Only ACTION_UP is handled; presses and moves pass through untouched here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.d(MainActivityNew.logTag, "== buzzer is up");
                        if (activity.buzzerHeld) {
                                MainActivityNew.releaseBuzzer(activity);
                                MainActivityNew.setBuzzerIndicator(activity, false);
                                // Sends the buzzer command with 0 to the device after the local state is
                                // cleared.
                                BLEServiceTpad.sendCommand(MainActivityNew.SET_BUZZER_TYPE, (byte) 0);
                        }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs for press and release.
                return false;
        }
}
