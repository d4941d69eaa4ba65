package com.obvelia.app.radleybot;

/**
 * Told how a firmware update goes.
 */
public interface UpgradeCallback {
    /**
     * The update ended: 0 success, 10 cancelled, anything else failure.
     */
    void onFinish(int code);

    /**
     * After each chunk: the bytes sent so far and that as a percent of the image.
     */
    void onProgress(int done, int percent);
}
