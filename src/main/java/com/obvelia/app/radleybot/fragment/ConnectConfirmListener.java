package com.obvelia.app.radleybot.fragment;

import android.content.DialogInterface;

final class ConnectConfirmListener implements DialogInterface.OnClickListener {

    private final String deviceAddress;
    final UpdateMessageHandler owner;

    ConnectConfirmListener(UpdateMessageHandler owner, final String deviceAddress) {
        this.owner = owner;
        this.deviceAddress = deviceAddress;
    }

    public final void onClick(DialogInterface arg0, int arg1) {
        final String deviceAddressFinal = this.deviceAddress;
        ConnectThread myThread = new ConnectThread(this, deviceAddressFinal);

        myThread.start();
        arg0.dismiss();
    }

}
