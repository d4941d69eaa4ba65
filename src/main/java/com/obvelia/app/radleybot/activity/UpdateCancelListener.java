/*
 * Declines the offered app update: closes the dialog, logs whether the activity is scanning, and
 * resumes device scanning through restartScanIfIdle.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.util.Log;

final class UpdateCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final VersionCheckTask task;
	
	UpdateCancelListener(final VersionCheckTask task) {
		this.task = task;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Log.d("StartActivity", "cancel update apk mScanning: " + task.activity.scanning);
		task.activity.restartScanIfIdle();
	}
}
