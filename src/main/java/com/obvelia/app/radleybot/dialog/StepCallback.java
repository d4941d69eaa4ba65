/*
 * A single completion hook, fired by ConfirmClickListener when the second gyro dialog's OK is
 * pressed.
 */
package com.obvelia.app.radleybot.dialog;

public interface StepCallback {

    public abstract void onDone();
}
