/*
 * Handles a button on dialog 1, the dialog UpdateClickListener opens. It re-enables the update
 * button, shows the cancelled message in the info view and as a toast, and clears the shared
 * upgrading flag.
 */
package com.obvelia.app.radleybot.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.FirmwareUpdater;

final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

	final UpgradeActivity activity;

	CancelDialogListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.updateButton.setEnabled(true);
		activity.infoView.setText(R.string.upgrade_cancelled);
		Toast.makeText(activity, R.string.upgrade_cancelled, Toast.LENGTH_SHORT).show();
		FirmwareUpdater.upgrading = false;
		// removeDialog drops the cached dialog so the next showDialog(1) builds a new one.
		activity.removeDialog(1);
	}
}
