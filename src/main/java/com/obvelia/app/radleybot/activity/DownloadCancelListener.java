/*
 * Handles the download dialog's cancel button by clearing the task's downloading flag. The read
 * loop sees the cleared flag before its next read and ends with the cancel code.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.util.Log;

final class DownloadCancelListener implements android.content.DialogInterface.OnClickListener {
	
	final ApkDownloadTask task;
	
	DownloadCancelListener(final ApkDownloadTask apkDownloadTask) {
		this.task = apkDownloadTask;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("StartActivity", "===### createUpgradeProgressDialog BUTTON_NEGATIVE");
		task.downloading = false;
	}
}
