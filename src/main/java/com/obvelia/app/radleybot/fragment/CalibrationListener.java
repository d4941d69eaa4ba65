/*
 * Drives gyro calibration from the calibration dialogs: a choice of true sends step 1 to the
 * fragment's BLE service, and a confirm sends step 2; a choice of false sends nothing.
 */
package com.obvelia.app.radleybot.fragment;

import android.util.Log;

import com.obvelia.app.radleybot.dialog.GyroStepListener;

final class CalibrationListener implements GyroStepListener {

    final MenuLeftFragment fragment;

    CalibrationListener(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public final void onChoice(boolean isOn) {
        if (isOn) {
            fragment.bleService.calibrateGyroStep1();
            Log.i("MenuLeftFragment", "校准Step 1");
        }
    }

    public final void onConfirm() {
        fragment.bleService.calibrateGyroStep2();
        Log.i("MenuLeftFragment", "校准Step 2");
    }

}
