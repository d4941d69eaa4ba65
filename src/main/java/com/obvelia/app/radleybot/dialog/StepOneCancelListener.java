/*
 * Cancel handler for the first gyro dialog: it calls onChoice(false) when a listener exists, and
 * the second dialog is never opened on this path.
 */
package com.obvelia.app.radleybot.dialog;

import android.content.DialogInterface;

final class StepOneCancelListener implements android.content.DialogInterface.OnClickListener {

    StepOneCancelListener(GyroStepOneDialog dialog, GyroStepListener listener) {
        owner = dialog;
        this.listener = listener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null)
        	listener.onChoice(false);
    }

    final GyroStepOneDialog owner;
    private final GyroStepListener listener;
}
