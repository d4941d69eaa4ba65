package com.obvelia.app.radleybot;

import android.util.Log;

/**
 * Writes the payload it was given through writeCharacteristic and the service's gatt, so
 * writeCharacteristic must be non-null.
 */
final class WriteRunnable implements Runnable {
    final BLEServiceTpad service;
    private final byte[] payload;

    WriteRunnable(BLEServiceTpad service, byte[] payload) {
        this.service = service;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Log.d(BLEServiceTpad.TAG, "!!@@@ DataSendRunnable: " + ByteFormatter.toHex(payload));
        if (((service.bluetoothAdapter == null) || (service.bluetoothGatt == null))) {
            Log.e(BLEServiceTpad.TAG, "BluetoothAdapter not initialized");
            return;
        }

        // Another send may have set the characteristic's value since this write was scheduled.
        BLEServiceTpad.writeCharacteristic.setValue(payload);
        // false means the stack did not start the write; the failure is only logged and the write
        // is not retried.
        if (service.bluetoothGatt.writeCharacteristic(BLEServiceTpad.writeCharacteristic)) return;

        Log.e(BLEServiceTpad.TAG, "Send Error------------------------------------ATTENTION");
    }
}
