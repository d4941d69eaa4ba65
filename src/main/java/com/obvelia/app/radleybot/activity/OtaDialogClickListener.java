/*
 * Confirms a firmware upgrade from dialog 1. If the shared connection state is 0, it disables the
 * update button and shows an error status. Otherwise it checks the patch path, loads the file,
 * records the progress maximum, raises the upgrading flag, starts the upgrade, and shows progress
 * dialog 2.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.FirmwareUpdater;

import java.io.File;

final class OtaDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final UpgradeActivity activity;

	OtaDialogClickListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Log.d("UpdateActivity", "=== createOtaUpgradeDialog mOtaUpgrader: " + activity.fwUpdater);
		// Dialog 1 is removed before any branch, so it is rebuilt the next time it is shown,
		// whatever the outcome.
		activity.removeDialog(1);

		if (BLEServiceTpad.connectionState == 0) {
			String strNotify = "apk has disconnected with device, please search and connect again.";
			Log.d("UpdateActivity", "=== " + strNotify);
			activity.updateButton.setEnabled(false);
			activity.setStatus(activity.infoView, strNotify, false);
		} else {
			// When no updater exists, progress dialog 2 is still shown but nothing is loaded or
			// started.
			if (activity.fwUpdater != null) {
				String patchPath = activity.patchPathView.getText().toString();
				Log.d("UpdateActivity", "=== patchPath: " + patchPath);

				File file = new File(patchPath);
				if (!file.exists()) {
					// Patch file is missing: report it and stop here.
					String strNotify = patchPath + " isn't exist, load ota file failed.";
					Log.d("UpdateActivity", strNotify);
					Toast.makeText(activity.getApplicationContext(), strNotify, Toast.LENGTH_SHORT).show();
					activity.updateButton.setEnabled(true);
					activity.setStatus(activity.infoView, strNotify, false);
					return;
				}
				// The maximum is read only after loadOtaFile has run, and the shared upgrading
				// flag is raised before startUpgrade is called.
				activity.fwUpdater.loadOtaFile(patchPath);
				activity.maxProgress = activity.fwUpdater.getMaxProgress();
				Log.d("UpdateActivity", "=== mMaxProgress: " + activity.maxProgress);
				FirmwareUpdater.upgrading = true;
				activity.fwUpdater.startUpgrade();
			}
			activity.showDialog(2);
		}
	}
}
