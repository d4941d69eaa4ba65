/*
 * OK handler for the second gyro dialog: it calls the callback's onDone, and skips the call when
 * the callback is null.
 */
package com.obvelia.app.radleybot.dialog;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    ConfirmClickListener(GyroStepTwoDialog dialog,
            StepCallback callback) {
        owner = dialog;
        this.callback = callback;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null)
            callback.onDone();
    }

    final GyroStepTwoDialog owner;
    private final StepCallback callback;
}
