package com.obvelia.app.radleybot.dialog;

/**
 * Bridges step two's OK to GyroStepListener.onConfirm; a null listener makes it a no-op.
 */
final class NextStepCallback implements StepCallback {

    NextStepCallback(StepOneOkListener steponeoklistener, GyroStepListener step) {
        owner = steponeoklistener;
        listener = step;
    }

    @Override
    public final void onDone() {
        if (listener != null)
        	listener.onConfirm();
    }

    final StepOneOkListener owner;
    private final GyroStepListener listener;
}
