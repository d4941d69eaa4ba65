/*
 * Ends a scan: stops the animations and the LE scan, then either shows the dialog listing the
 * found devices or, when none were found, swaps the search image for the none image.
 */
package com.obvelia.app.radleybot.activity;

import android.view.View;

final class ScanTimeoutRunnable implements Runnable {
    final StartUpActivity activity;

     ScanTimeoutRunnable(StartUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if (activity.fullAnimatorSet != null)
                activity.fullAnimatorSet.cancel();
            if (activity.searchAnimatorSet != null)
                activity.searchAnimatorSet.cancel();

            activity.setScanning(false);

            if (StartUpActivity.foundAddresses.size() > 0) {
                // Touches outside do not close the list; DeviceItemClickListener dismisses it
                // after a pick.
                activity.dialog = activity.dialogBuilder.show();
                activity.dialog.setCanceledOnTouchOutside(false);
            } else {
                activity.searchImage.setVisibility(View.GONE);
                activity.noneImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("exception...");
        }
    }

}
