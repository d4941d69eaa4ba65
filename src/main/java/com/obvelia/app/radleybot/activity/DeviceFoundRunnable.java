/*
 * Runs on the UI thread for one scan result. It wraps the device's address and name in a
 * BleDevice, and adds it to the start screen's list only if its scan record passes the activity's
 * filter and its address has not been seen before in this scan.
 */
package com.obvelia.app.radleybot.activity;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.obvelia.app.radleybot.BleDevice;

final class DeviceFoundRunnable implements Runnable {

    final LeScanForwarder outer;

    private final BluetoothDevice device;
    private final byte[] scanRecord;

    DeviceFoundRunnable(LeScanForwarder outer, BluetoothDevice device, byte[] scanRecord)
    {
        this.outer = outer;

        this.device = device;
        this.scanRecord = scanRecord;
    }

    @Override
    public final void run() {
        BleDevice bleDevice = new BleDevice();
        bleDevice.setAddress(this.device.getAddress());
        bleDevice.setName(this.device.getName());
        // The shared foundAddresses set keeps each address to one list entry; both scan starters
        // clear it when a scan begins.
        if ((this.outer.activity.matchesScanRecord(this.scanRecord, bleDevice.getAddress())) && (!StartUpActivity.foundAddresses.contains(device.getAddress()))) {
            Log.e("StartActivity", "Find the device, add once.  Address = " + bleDevice.getAddress() + " name: " + bleDevice.getName());
            StartUpActivity.foundAddresses.add(device.getAddress());
            this.outer.activity.listAdapter.addDevice(bleDevice);
            this.outer.activity.listAdapter.notifyDataSetChanged();
        }
    }
}
