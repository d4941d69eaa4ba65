/*
 * Dialog button handler that starts a ConnectThread for the chosen file name, so the download runs
 * off the UI thread, and closes the dialog without waiting for it.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.DialogInterface;

final class ConnectConfirmListener implements DialogInterface.OnClickListener {

    private final String fileName;
    final UpdateMessageHandler owner;

    ConnectConfirmListener(UpdateMessageHandler owner, final String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new ConnectThread(this, fileName).start();
        dialog.dismiss();
    }

}
