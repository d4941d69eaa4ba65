/*
 * Turns upgrade callbacks into UI work. Each finish and progress event is wrapped in a Runnable
 * and passed to runOnUiThread instead of touching views directly.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.UpgradeCallback;

final class UpgradeListener implements UpgradeCallback {

	final UpgradeActivity activity;
	
	UpgradeListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}
	
	@Override
	public final void onFinish(int code) {
		
		int resourceID;
		
		// Code 0 means success and also calls finishUpgrade. Code 10 means cancelled. Every other
		// code, for example 3, is reported as a failure.
		switch (code) {
		case 0:
			resourceID = R.string.upgrade_success;
			activity.fwUpdater.finishUpgrade();
			break;

		case 10:
			resourceID = R.string.upgrade_cancelled;
			break;

		default:
			resourceID = R.string.upgrade_failed;
			break;
		}
		
		String strUpdateStatus = activity.getResources().getString(resourceID);
		Log.d("UpdateActivity", "####@@@ onFinish: " + strUpdateStatus + " cancel connection.");

		activity.runOnUiThread(new UpgradeFinishRunnable(this, resourceID));
	}

	@Override
	public final void onProgress(int realSize, int progress) {
		Log.d("UpdateActivity", "===@@@ realSize: " + realSize + " precent: " + progress);

		if (100 == progress) {
			Log.d("UpdateActivity", "@@@@!!!! update success! send checksum...");
		}
		// Progress is dropped while no progress dialog exists, because UpgradeProgressRunnable
		// writes straight into it.
		if (activity.progressDialog != null) {
			activity.runOnUiThread(new UpgradeProgressRunnable(this, realSize, progress));
		}
	}
}
