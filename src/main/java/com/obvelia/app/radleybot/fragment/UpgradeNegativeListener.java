/*
 * Negative button of the upgrade progress dialog: when an updater exists, it clears the static
 * FirmwareUpdater.upgrading flag first and then asks FirmwareUpdater to cancel; it does not close
 * the dialog itself.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.DialogInterface;
import android.util.Log;

import com.obvelia.app.radleybot.FirmwareUpdater;

final class UpgradeNegativeListener implements DialogInterface.OnClickListener {

    final MenuLeftFragment owner;

    UpgradeNegativeListener(MenuLeftFragment owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Log.d("MenuLeftFragment", "===### createUpgradeProgressDialog BUTTON_NEGATIVE");
        if (owner.firmwareUpdater != null) {
            FirmwareUpdater.upgrading = false;
            FirmwareUpdater.cancelUpgrade();
        }

    }

}
