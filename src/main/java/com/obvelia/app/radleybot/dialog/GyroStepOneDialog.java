/*
 * Builds the first step of a two-step gyro prompt, which cannot be cancelled by back or by
 * touching outside. The caller shows it through getBuilder. OK reports onChoice(true) and then
 * opens the second step, while Cancel reports onChoice(false).
 */
package com.obvelia.app.radleybot.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.obvelia.app.longyi.R;

public final class GyroStepOneDialog {

    public GyroStepOneDialog(Context context, GyroStepListener listener) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle(context.getResources().getString(R.string.msg_tip));
        builder.setMessage(context.getResources().getString(
                R.string.msg_gyro_step1));
        this.listener = listener;
        builder.setNeutralButton(context.getResources().getString(R.string.msg_ok), new StepOneOkListener(this, listener, context));
        builder.setNegativeButton(context.getResources().getString(R.string.msg_cancel), new StepOneCancelListener(this, listener));
    }

    public final android.app.AlertDialog.Builder getBuilder() {
        return builder;
    }

    private android.app.AlertDialog.Builder builder;
    private GyroStepListener listener;
    /**
     * Package-private so StepOneOkListener can store its NextStepCallback here; it stays null
     * until OK is pressed.
     */
    StepCallback callback;
}
