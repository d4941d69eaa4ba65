/*
 * Dialog button handler that closes the dialog and clears fragment.updating, so menu taps are
 * accepted again.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnClickListener {

    final UpdateMessageHandler owner;

    UpgradeCancelListener(UpdateMessageHandler owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.fragment.updating = false;
    }

}
