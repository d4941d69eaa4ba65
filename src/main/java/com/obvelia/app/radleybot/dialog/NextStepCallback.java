/*
 * Bridges the second dialog back to step one: onDone from the second OK becomes onConfirm unless
 * the listener is null.
 */
package com.obvelia.app.radleybot.dialog;

final class NextStepCallback implements StepCallback {

    NextStepCallback(StepOneOkListener owner, GyroStepListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onDone() {
        if (listener != null)
        	listener.onConfirm();
    }

    final StepOneOkListener owner;
    private final GyroStepListener listener;
}
