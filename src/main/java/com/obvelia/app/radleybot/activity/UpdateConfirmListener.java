/*
 * Accepts the offered app update: dismisses the dialog and starts an ApkDownloadTask for the
 * activity with a single fixed URL. The task reads that URL as its first parameter.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.util.Log;

final class UpdateConfirmListener implements android.content.DialogInterface.OnClickListener {
	
	final VersionCheckTask task;
	
	UpdateConfirmListener(final VersionCheckTask task) {
		this.task = task;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		  dialog.dismiss();
		  new ApkDownloadTask(task.activity).execute(new String[]{"https://downloads.example/LongyinBot_To_Server.apk"});
		  Log.d("StartActivity", "start to update apk...");
	}
}
