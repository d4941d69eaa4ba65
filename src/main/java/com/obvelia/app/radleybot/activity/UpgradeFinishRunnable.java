/*
 * Runs on the UI thread after an upgrade ends. It resets the activity through onUpgradeFinished,
 * removes progress dialog 2, then shows the result message as a toast and in the info view.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.Toast;

import com.obvelia.app.longyi.R;

final class UpgradeFinishRunnable implements Runnable {

	final UpgradeListener listener;
	private final int messageRes;

	UpgradeFinishRunnable(final UpgradeListener upListener, int resourceID) {
		this.listener = upListener;
		this.messageRes = resourceID;
	}

	@Override
	public final void run() {
		UpgradeActivity.onUpgradeFinished(listener.activity);
		listener.activity.removeDialog(2);
		Toast.makeText(this.listener.activity, messageRes, Toast.LENGTH_SHORT).show();
		// Green for success, red for failure or cancel.
		this.listener.activity.setStatus(this.listener.activity.infoView, this.listener.activity.getResources().getString(messageRes), messageRes == R.string.upgrade_success);
	}
}
