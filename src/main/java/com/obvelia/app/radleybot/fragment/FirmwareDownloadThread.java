/*
 * Looks for newer firmware on the FTP server on a background thread and reports to the fragment's
 * updateHandler: 1 with the found path, 2 when nothing is found, 3 when login fails.
 */
package com.obvelia.app.radleybot.fragment;

import android.os.Message;

final class FirmwareDownloadThread extends Thread {

    final MenuLeftFragment fragment;
    private String downloadedPath;

    FirmwareDownloadThread(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        Message msg;
        if (fragment.ftpDownloader.login() != null) {
            // The current version's four numbers make the base file name, e.g. version 1, 2, 0, 3
            // gives "1.2.0.3.bin"; it is kept in fragment.preName.
            fragment.preName = String.format("%d.%d.%d.%d.bin", fragment.fwVersion[0], fragment.fwVersion[1], fragment.fwVersion[2], fragment.fwVersion[3]);
            this.downloadedPath = fragment.ftpDownloader.findNewerFirmware(fragment.ftpPath, fragment.preName);
            // Logout comes before the message is sent, so the session is closed whether or not a
            // file was found.
            fragment.ftpDownloader.logout();
            if (this.downloadedPath != null) {
                msg = new Message();
                msg.what = 1;// 下载成功
                msg.obj = this.downloadedPath;
                fragment.updateHandler.sendMessage(msg);
            } else {
                msg = new Message();
                msg.what = 2;// 下载失败
                msg.obj = this.downloadedPath;
                fragment.updateHandler.sendMessage(msg);
            }
        } else {
            msg = new Message();
            msg.what = 3;// 登录失败
            msg.obj = this.downloadedPath;
            fragment.updateHandler.sendMessage(msg);
        }
    }

}
