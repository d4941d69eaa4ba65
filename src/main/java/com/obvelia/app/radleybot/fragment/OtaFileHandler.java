/*
 * Handles message code 5, whose obj is an OTA file name: it loads that file from the mouselet
 * folder on external storage into the fragment's FirmwareUpdater, starts the upgrade and shows a
 * progress dialog. Other message codes are ignored.
 */
package com.obvelia.app.radleybot.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.FirmwareUpdater;

import java.io.File;
import java.io.IOException;

final class OtaFileHandler extends Handler {
	
	final MenuLeftFragment fragment;

        OtaFileHandler(MenuLeftFragment fragment) {
                this.fragment = fragment;
        }

	/**
	 * Both paths are made canonical, which resolves .. and links, and the base gets a trailing
	 * separator: a name of ../x.bin ends up outside the folder and fails, and a sibling folder
	 * named mouselet2 doesn't pass as a prefix match.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public final void handleMessage(Message message) {
		String fileName = (String) message.obj;
		switch (message.what) {
		default:
			break;

		case 5: {
			// With connectionState 0 it logs that the link is gone and returns before touching the
			// file or the dialog.
			if (BLEServiceTpad.connectionState == 0) {
				Log.d("MenuLeftFragment", "=== "+ "apk has disconnected with device, please search and connect again.");
				return;
			}
			if (fragment.firmwareUpdater != null) {
				String baseDir = Environment.getExternalStorageDirectory().getPath()+ "/mouselet/";
				fragment.patchPath = (baseDir + fileName);
				Log.d("MenuLeftFragment", "=== patchPath: "
								+ fragment.patchPath);
				File patchFile = new File(fragment.patchPath);
				// A name leading outside baseDir, or a file that isn't there, is refused with a
				// toast showing the path and the error note.
				if(!isInsideDir(new File(baseDir), patchFile) || !patchFile.exists()) {
					fragment.patchPath += " isn't exist, load ota file failed.";
					Log.d("MenuLeftFragment", fragment.patchPath);
					Toast.makeText(fragment.getActivity(), fragment.patchPath,Toast.LENGTH_SHORT).show();
					return;
				}
				fragment.firmwareUpdater.loadOtaFile(fragment.patchPath);
				// Read after loadOtaFile and before the dialog below, whose max comes from it.
				fragment.maxProgress = fragment.firmwareUpdater.getMaxProgress();
				Log.d("MenuLeftFragment", "=== mMaxProgress: "
								+ fragment.maxProgress);
				FirmwareUpdater.upgrading = true;
				fragment.firmwareUpdater.startUpgrade();
			} 

			fragment.progressDialog = new ProgressDialog(fragment
					.getActivity());
			fragment.progressDialog
					.setTitle(R.string.ota_upgrade_progress_dialog_title);
			// 设置水平滚动条
			fragment.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置水平滚动条的最大刻度
			fragment.progressDialog.setMax(fragment.maxProgress);
			// 设置当前的进度为0
			fragment.progressDialog.setProgress(0);
			fragment.progressDialog.setCancelable(false);

			fragment.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment
							.getString(R.string.cancel), new UpgradeNegativeListener(fragment));

			// 显示进度条
			fragment.progressDialog.show();

		}
		}
	}
}
