/*
 * OK handler for the first gyro dialog. It reports onChoice(true), stores a NextStepCallback on
 * the owning dialog, and shows the second dialog with the same context, so the second OK later
 * reaches onConfirm.
 */
package com.obvelia.app.radleybot.dialog;

import android.content.Context;
import android.content.DialogInterface;

final class StepOneOkListener implements android.content.DialogInterface.OnClickListener {

    StepOneOkListener(GyroStepOneDialog dialog, GyroStepListener listener, Context context) {
        owner = dialog;
        this.listener = listener;
        ctx = context;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (listener != null)
        	listener.onChoice(true);
        // This still runs with a null listener; the second dialog then opens, but its OK calls
        // nothing.
        owner.callback = new NextStepCallback(this, listener);
        (new GyroStepTwoDialog(ctx, owner.callback)).getBuilder().show();
    }

    final GyroStepOneDialog owner;
    private final GyroStepListener listener;
    private final Context ctx;
}
