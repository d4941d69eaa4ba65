/*
 * Gives up on a firmware sync: it closes the fragment's sync dialog and toasts the sync-failed
 * message. onFirmwareInfo cancels it through uiHandler when the reply comes first.
 */
package com.obvelia.app.radleybot.fragment;

import android.widget.Toast;

import com.obvelia.app.longyi.R;

final class SyncTimeoutTask implements Runnable {

    final MenuLeftFragment fragment;

    SyncTimeoutTask(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.dismissSyncDialog();
        Toast.makeText(fragment.getActivity(), fragment.getResources()
                        .getString(R.string.tip_sync_info_failed), Toast.LENGTH_SHORT).show();
    }
}
