/*
 * Finishes an upgrade on the UI thread after UpgradeCallback.onFinish has stored the result text:
 * closes the progress dialog, resets the upgrade UI, shows the result dialog and clears updating.
 */
package com.obvelia.app.radleybot.fragment;

import android.util.Log;

import java.io.File;

final class UpgradeFinishRunnable implements Runnable {

    private final int messageResId;
    final UpgradeCallback owner;

    UpgradeFinishRunnable(UpgradeCallback owner, int messageResId) {
        this.owner = owner;
        this.messageResId = messageResId;
    }

    public final void run() {
        Log.e("MenuLeftFragment", "hhh" + owner.fragment.getResources().getString(this.messageResId));
        owner.fragment.progressDialog.dismiss();

        MenuLeftFragment.resetUpgradeUi(owner.fragment);
        MenuLeftFragment.showResultDialog(owner.fragment);
        owner.fragment.updating = false;


        // The downloaded patch at patchPath is deleted after every result: success, cancel or
        // failure.
        File patchFile = new File(owner.fragment.patchPath);
        if (patchFile.exists()) {
            Log.d("MenuLeftFragment", "#### local has fw, delete it. " + owner.fragment.patchPath);
            patchFile.delete();
        }
    }

}
