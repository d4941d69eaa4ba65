/*
 * Receives Bluetooth LE scan results and hands each one to the UI thread as a DeviceFoundRunnable,
 * where the filtering and list updates run.
 */
package com.obvelia.app.radleybot.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

final class LeScanForwarder implements BluetoothAdapter.LeScanCallback {
    final StartUpActivity activity;

    LeScanForwarder(StartUpActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        activity.runOnUiThread(new DeviceFoundRunnable(this,device,scanRecord));
    }

}
