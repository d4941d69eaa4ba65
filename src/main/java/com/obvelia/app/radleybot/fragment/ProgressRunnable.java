/*
 * Carries one progress value to the UI thread and sets it on the fragment's progress dialog;
 * created by UpgradeCallback.onProgress.
 */
package com.obvelia.app.radleybot.fragment;

final class ProgressRunnable implements Runnable {

    final UpgradeCallback owner;
    private final int progress;

    ProgressRunnable(UpgradeCallback owner, int realSize) {
        this.owner = owner;
        this.progress = realSize;
    }

    public final void run() {
        owner.fragment.progressDialog.setProgress(this.progress);
    }

}
