/*
 * Receives the firmware upgrade's result and progress and passes all dialog work to the UI thread
 * with runOnUiThread, so it may be called from any thread.
 */
package com.obvelia.app.radleybot.fragment;

import android.util.Log;

import com.obvelia.app.longyi.R;

final class UpgradeCallback implements com.obvelia.app.radleybot.UpgradeCallback {

    final MenuLeftFragment fragment;

    UpgradeCallback(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public void onFinish(int resultCode) {
        int messageResId;
        // Code 0 is success and also finishes the upgrade, 10 is cancel, and every other code is
        // failure; in all three cases the text goes to errorMessage and the BLE link is dropped.
        switch (resultCode) {
            case 0: // 升级成功
                messageResId = R.string.upgrade_success;
                fragment.firmwareUpdater.finishUpgrade();
                break;

            case 10: // 升级取消
                messageResId = R.string.upgrade_cancelled;
                break;

            default: // 升级失败
                messageResId = R.string.upgrade_failed;
                break;
        }

        fragment.errorMessage = fragment.getResources().getString(messageResId);
        fragment.bleService.disconnect();
        Log.d("MenuLeftFragment", "####@@@ onFinish: " + fragment.getResources().getString(messageResId) + " cancel connection.");
        fragment.getActivity().runOnUiThread(new UpgradeFinishRunnable(this, messageResId));
    }

    public void onProgress(int realSize, int percent) {
        Log.d("MenuLeftFragment", "===@@@ realSize: " + realSize + " percent: " + percent);
        if (100 == percent) {
            Log.d("MenuLeftFragment", "@@@@!!!! update success! send checksum...");
        }

        if (fragment.progressDialog != null) {
            // The dialog gets realSize, not percent, so its maximum must be on the same scale as
            // realSize.
            fragment.getActivity().runOnUiThread(new ProgressRunnable(this, realSize));
        }
    }

}
