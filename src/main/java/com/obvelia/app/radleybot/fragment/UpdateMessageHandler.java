/*
 * Reacts to update-check results for MenuLeftFragment, closing the sync dialog first on every
 * message. Code 1 offers an upgrade to the firmware named in obj, showing preName beside it, and
 * passes that name to ConnectConfirmListener for OK or to UpgradeCancelListener for Cancel. Codes
 * 2 and 3 toast the latest-version or server-failure notice and clear updating. Code 4 shows the
 * app's version name.
 */
package com.obvelia.app.radleybot.fragment;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelia.app.longyi.R;

final class UpdateMessageHandler extends Handler {
	final MenuLeftFragment fragment;

	UpdateMessageHandler(MenuLeftFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(Message message) {

		fragment.dismissSyncDialog();
		// Cast for every message though only code 1 reads it; a non-String obj throws here.
		String firmwareName = (String) message.obj;

		// Codes other than 1 to 4 only close the sync dialog.
		switch (message.what) {
		case 1: {

			View linearLayout = LayoutInflater.from(fragment.getActivity())
                                        .inflate(R.layout.dialog_update, null);
									
			TextView tvPrename = (TextView) linearLayout
					.findViewById(R.id.tv_prename);
			TextView tvName = (TextView) linearLayout
					.findViewById(R.id.tv_name);

			tvPrename.setText(fragment.getResources().getString(
					R.string.msg_update_tip1)
					+ fragment.preName);

			tvName.setText(fragment.getResources().getString(
					R.string.msg_update_tip2)
					+ firmwareName);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					fragment.getActivity());
			builder.setMessage(
					fragment.getResources().getString(
							R.string.msg_update_tip_mcu))
                                        .setView(linearLayout);
										
			builder.setTitle(fragment.getResources().getString(
					R.string.msg_tip));
					
			// Not cancelable, so the back key doesn't close it; it stays until OK or Cancel is
			// pressed.
			builder.setCancelable(false);
			builder
					.setPositiveButton(
                                        fragment.getResources().getString(R.string.msg_ok),
                                        new ConnectConfirmListener(this, firmwareName))
					.setNegativeButton(
                                        fragment.getResources().getString(R.string.msg_cancel),
                                        new UpgradeCancelListener(this)).show();

			break;
		}
		case 2: {
			Toast.makeText(
					fragment.getActivity(),
					fragment.getResources().getString(
							R.string.already_lastest_fw), Toast.LENGTH_SHORT)
					.show();
			fragment.updating = false;
			break;
		}
		case 3: {
			Toast.makeText(
					fragment.getActivity(),
					fragment.getResources().getString(
							R.string.connect_server_failed),
					Toast.LENGTH_SHORT).show();
			fragment.updating = false;
			break;
		}
		case 4: {
			// getAppVersionName can return null, which string concatenation prints as null.
			String version = MenuLeftFragment.getAppVersionName(fragment.getActivity());
			AlertDialog.Builder builder = new AlertDialog.Builder(
					fragment.getActivity());
			builder.setMessage(fragment.getResources().getString(
					R.string.fotbot_ver)
					+ version);
			builder.setTitle(fragment.getResources().getString(
					R.string.msg_tip));
			builder.setPositiveButton(
					fragment.getResources().getString(R.string.msg_ok), null)
					.show();
		}
		}
	}
}
