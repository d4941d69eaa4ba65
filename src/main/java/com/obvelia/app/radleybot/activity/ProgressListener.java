package com.obvelia.app.radleybot.activity;

/**
 * Receives changes to whether progress is shown, passed as an int.
 */
public abstract interface ProgressListener {
    public abstract void onProgress(int isVisible);
}
