/*
 * Downloads one firmware file on a background thread, then reports through the fragment's
 * handlers: on success, message 5 with the file name goes to otaHandler; otherwise, message 3 goes
 * to updateHandler.
 */
package com.obvelia.app.radleybot.fragment;

final class ConnectThread extends Thread {

    private final String fileName;
    final ConnectConfirmListener owner;

    ConnectThread(ConnectConfirmListener owner, final String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    public final void run() {
        // The && skips the download when login returns null; the file is saved under the same name
        // in mouseletDir.
        boolean downloaded = owner.owner.fragment.ftpDownloader.login() != null
                && owner.owner.fragment.ftpDownloader.downloadFile(owner.owner.fragment.ftpPath, fileName, owner.owner.fragment.mouseletDir, fileName);
        owner.owner.fragment.ftpDownloader.logout();
        if (!downloaded) {
            // As when the check could not log in (3): the server failure is shown, the update ends.
            owner.owner.fragment.updateHandler.sendEmptyMessage(3);
            return;
        }
        android.os.Message msg = new android.os.Message();
        msg.what = 5;
        msg.obj = fileName;
        owner.owner.fragment.otaHandler.sendMessage(msg);
    }

}
