package com.obvelia.app.radleybot.fragment;

final class ConnectThread extends Thread {

    private final String deviceAddress;
    final ConnectConfirmListener owner;

    ConnectThread(ConnectConfirmListener owner, final String deviceAddress) {
        this.owner = owner;
        this.deviceAddress = deviceAddress;
    }

    public final void run() {
        String deviceAddressFinal = this.deviceAddress;
        boolean downloaded = owner.owner.fragment.ftpDownloader.login() != null
                && owner.owner.fragment.ftpDownloader.downloadFile(owner.owner.fragment.ftpPath, deviceAddressFinal, owner.owner.fragment.mouseletDir, deviceAddressFinal);
        owner.owner.fragment.ftpDownloader.logout();
        if (!downloaded) {
            // As when the check could not log in (3): the server failure is shown, the update ends.
            owner.owner.fragment.updateHandler.sendEmptyMessage(3);
            return;
        }
        android.os.Message msg1 = new android.os.Message();
        msg1.what = 5;
        msg1.obj = deviceAddressFinal;
        owner.owner.fragment.otaHandler.sendMessage(msg1);
    }

}
