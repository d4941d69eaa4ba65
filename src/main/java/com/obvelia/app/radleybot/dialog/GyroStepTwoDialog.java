/*
 * Builds the second, non-cancelable gyro prompt. OK runs the given StepCallback through
 * ConfirmClickListener, and Cancel just closes it. StepOneOkListener creates it and shows it
 * through getBuilder.
 */
package com.obvelia.app.radleybot.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.obvelia.app.longyi.R;

public final class GyroStepTwoDialog {
	private AlertDialog.Builder builder;
	private StepCallback callback;

	public GyroStepTwoDialog(final Context ctx, final StepCallback callback) {
		builder = new AlertDialog.Builder(ctx);
		this.callback = callback;
		builder.setCancelable(false);

		builder.setTitle(ctx.getResources().getString(R.string.msg_tip));
		builder.setMessage(ctx.getResources().getString(
				R.string.msg_gyro_step2));

		builder.setNeutralButton(
				ctx.getResources().getString(R.string.msg_ok),
				new ConfirmClickListener(this, callback));
		builder.setNegativeButton(
				ctx.getResources().getString(R.string.msg_cancel),
				new CancelClickListener(this));
	}

	public final AlertDialog.Builder getBuilder() {
		return builder;
	}
}
