/*
 * Reacts to a GATT disconnect broadcast by disabling both the file selection and update buttons
 * and showing the disconnected text as an error. Any other action reaching this receiver is
 * ignored.
 */
package com.obvelia.app.radleybot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvelia.app.longyi.R;

final class GattDisconnectReceiver extends BroadcastReceiver {
	
	final UpgradeActivity activity;
	
	GattDisconnectReceiver(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		final String intentAction = intent.getAction();

		// Putting the constant first means an intent with no action simply fails the test instead
		// of throwing.
		if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(intentAction)) {
			Log.d("UpdateActivity", "^^^^ ACTION_GATT_DISCONNECTED");
			activity.selectFileButton.setEnabled(false);
			activity.updateButton.setEnabled(false);
			
			String strUpdateStatus = activity.getResources().getString(R.string.disconnected);
			activity.showErrorText(activity.deviceStateView, strUpdateStatus);
		}
	}
}
