/*
 * Starts the upgrade flow from the update button. It clears the info and progress texts and
 * disables the button, which the listeners on dialog 1 and the progress dialog can re-enable. It
 * then shows dialog 1.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;
import android.view.View;

final class UpdateClickListener implements android.view.View.OnClickListener  {
	
	final UpgradeActivity activity;
	
	UpdateClickListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}
	
	@Override
	public final void onClick(View view) {
		
		Log.i("UpdateActivity", "going to update, mConnected: " + this.activity.connected);
			
		activity.infoView.setText("");
		activity.progressView.setText("0 %");

		activity.updateButton.setEnabled(false);
		activity.showDialog(1);
	}
}
