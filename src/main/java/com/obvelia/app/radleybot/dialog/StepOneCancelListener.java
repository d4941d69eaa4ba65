package com.obvelia.app.radleybot.dialog;

import android.content.DialogInterface;

/**
 * Cancel on step one reports onChoice(false); step two is never opened.
 */
final class StepOneCancelListener implements android.content.DialogInterface.OnClickListener {

    StepOneCancelListener(GyroStepOneDialog gyrostepdialog, GyroStepListener gyrosteplistener) {
        owner = gyrostepdialog;
        listener = gyrosteplistener;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        if (listener != null)
        	listener.onChoice(false);
    }

    final GyroStepOneDialog owner;
    private final GyroStepListener listener;
}
