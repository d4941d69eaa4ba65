package com.obvelia.app.radleybot.dialog;

import android.content.DialogInterface;

/**
 * Cancel on the second gyro step: the dialog closes and no listener is told.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(GyroStepTwoDialog gyrostepdialog) {
        owner = gyrostepdialog;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final GyroStepTwoDialog owner;
}
