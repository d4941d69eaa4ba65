/*
 * Logs a failed sync and reports PROGRESS_FAILED for the activity through
 * MainActivityNew.notifySyncResult, packaged as a Runnable so it can be scheduled.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;

final class SyncFailedRunnable implements java.lang.Runnable {

	final MainActivityNew activity;

	SyncFailedRunnable(final MainActivityNew mainActivityNew) {
		this.activity = mainActivityNew;
	}

	public final void run() {
		Log.d(MainActivityNew.logTag, "Main sync progress failed.");
		MainActivityNew.notifySyncResult(activity, ProgressState.PROGRESS_FAILED);
	}
}
