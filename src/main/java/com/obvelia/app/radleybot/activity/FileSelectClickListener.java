/*
 * Clears the info and progress texts, then opens FileSelectionActivity limited to bin files. It
 * starts in the directory saved under the key path, or a default download folder when none is
 * stored, and returns through request code 0.
 */
package com.obvelia.app.radleybot.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obvelia.fileexplorer.FileSelectionActivity;

final class FileSelectClickListener implements android.view.View.OnClickListener {
	
	final UpgradeActivity activity;
	
	FileSelectClickListener(final UpgradeActivity upgradeActivity) {
		this.activity = upgradeActivity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.infoView.setText("");
		activity.progressView.setText("0 %");
		Intent intent = new Intent(activity, FileSelectionActivity.class);
		String initialDir = UpgradeActivity.prefs.getString("path", "/sdcard/Download");
		Log.d("UpdateActivity", ">>>>> loggingDirectoryName: " + initialDir);
        intent.putExtra("initialdir", initialDir);
        intent.putExtra("ext", "bin");
        activity.startActivityForResult(intent, 0);
	}
}
