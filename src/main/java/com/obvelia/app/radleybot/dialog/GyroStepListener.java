/*
 * Receives gyro step results: onChoice(true or false) from step one, and onConfirm after step two.
 */
package com.obvelia.app.radleybot.dialog;

public interface GyroStepListener {

    public abstract void onChoice(boolean flag);

    public abstract void onConfirm();
}
