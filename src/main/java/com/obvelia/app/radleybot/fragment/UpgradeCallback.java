package com.obvelia.app.radleybot.fragment;

import android.util.Log;

import com.obvelia.app.longyi.R;

final class UpgradeCallback implements com.obvelia.app.radleybot.UpgradeCallback {

    final MenuLeftFragment fragment;

    UpgradeCallback(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public void onFinish(int resultCode) {
        int errorResourceId;
        switch (resultCode) {
            case 0: // 升级成功
                errorResourceId = R.string.upgrade_success;
                fragment.firmwareUpdater.finishUpgrade();
                break;

            case 10: // 升级取消
                errorResourceId = R.string.upgrade_cancelled;
                break;

            default: // 升级失败
                errorResourceId = R.string.upgrade_failed;
                break;
        }

        fragment.errorMessage = fragment.getResources().getString(errorResourceId);
        fragment.bleService.disconnect();
        Log.d("MenuLeftFragment", "####@@@ onFinish: " + fragment.getResources().getString(errorResourceId) + " cancel connection.");
        fragment.getActivity().runOnUiThread(new UpgradeFinishRunnable(this, errorResourceId));
    }

    public void onProgress(int realSize, int precent) {
        Log.d("MenuLeftFragment", "===@@@ realSize: " + realSize + " precent: " + precent);
        if (100 == precent) {
            Log.d("MenuLeftFragment", "@@@@!!!! update success! send checksum...");
        }

        if (fragment.progressDialog != null) {
            fragment.getActivity().runOnUiThread(new ProgressRunnable(this, realSize));
        }
    }

}
