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
        owner.owner.fragment.ftpDownloader.login();
        owner.owner.fragment.ftpDownloader.downloadFile(owner.owner.fragment.ftpPath, deviceAddressFinal, owner.owner.fragment.mouseletDir, deviceAddressFinal);
        owner.owner.fragment.ftpDownloader.logout();
        android.os.Message msg1 = new android.os.Message();
        msg1.what = 5;
        msg1.obj = deviceAddressFinal;
        owner.owner.fragment.otaHandler.sendMessage(msg1);
    }

}
