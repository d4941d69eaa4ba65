/*
 * Starts a device scan when posted on the activity's handler, as onResume and restartScanIfIdle do
 * after 100 ms; the steps match the scan button's, without its check of the scanning flag.
 */
package com.obvelia.app.radleybot.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obvelia.app.longyi.R;

final class ScanStartRunnable implements Runnable {
    final StartUpActivity activity;

    ScanStartRunnable(StartUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.d("StartActivity", "createDialog");
        activity.dialogView = LayoutInflater.from(activity).inflate(R.layout.search_dialog, null);
        activity.listView = (ListView) activity.dialogView.findViewById(R.id.lv_scan);
        activity.listView.setAdapter(activity.listAdapter);
        activity.listView.setOnItemClickListener(new DeviceItemClickListener(this.activity));
        // Results of a previous scan are dropped from both the adapter and the shared
        // foundAddresses set.
        activity.listAdapter.clear();

        StartUpActivity.foundAddresses.clear();
        activity.dialogBuilder = new AlertDialog.Builder(this.activity, AlertDialog.THEME_HOLO_DARK);
        activity.dialogBuilder.setView(this.activity.dialogView);
        activity.searchImage.setVisibility(View.VISIBLE);
        activity.noneImage.setVisibility(View.GONE);

        // animationPending lets the logo-shrinking set run only once per activity instance.
        if (activity.animationPending) {
            activity.animationPending = false;
            activity.fullAnimatorSet.start();
        }


        activity.searchAnimatorSet.start();
        activity.setScanning(true);
        // Scanning ends when scanTimeout runs 3000 ms later, unless onPause removes it first.
        activity.handler.postDelayed(activity.scanTimeout, 3000);
    }

}
