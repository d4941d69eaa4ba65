/*
 * Handles the cancel button of the upgrade progress dialog by re-enabling the update button. When
 * an updater exists, it also clears the shared upgrading flag before calling cancelUpgrade.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.util.Log;

import com.obvelia.app.radleybot.FirmwareUpdater;

final class ProgressCancelListener implements android.content.DialogInterface.OnClickListener {

	final UpgradeActivity activity;

	ProgressCancelListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Log.d("UpdateActivity", "===### createUpgradeProgressDialog BUTTON_NEGATIVE");
		activity.updateButton.setEnabled(true);
		if (activity.fwUpdater != null) {
			FirmwareUpdater.upgrading = false;
			activity.fwUpdater.cancelUpgrade();
		}
	}
}
