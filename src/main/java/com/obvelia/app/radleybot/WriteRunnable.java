package com.obvelia.app.radleybot;

import android.util.Log;

/**
 * Writes the current value of writeCharacteristic through the service's gatt. The log reads that
 * value first, so writeCharacteristic must be non-null.
 */
final class WriteRunnable implements Runnable {
    final BLEServiceTpad service;

    WriteRunnable(BLEServiceTpad service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Log.d(BLEServiceTpad.TAG, "!!@@@ DataSendRunnable: " + ByteFormatter.toHex(BLEServiceTpad.writeCharacteristic.getValue()));
        if (((service.bluetoothAdapter == null) || (service.bluetoothGatt == null))) {
            Log.e(BLEServiceTpad.TAG, "BluetoothAdapter not initialized");
            return;
        }

        // false means the stack did not start the write; the failure is only logged and the write
        // is not retried.
        if (service.bluetoothGatt.writeCharacteristic(BLEServiceTpad.writeCharacteristic)) return;

        Log.e(BLEServiceTpad.TAG, "Send Error------------------------------------ATTENTION");
    }
}
